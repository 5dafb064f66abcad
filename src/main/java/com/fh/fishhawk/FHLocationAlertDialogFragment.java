/*
 * Shows a dialog from the location-alert layout with a settings button and a cancel button. Both
 * buttons report to the listener passed to newInstance.
 */
package com.fh.fishhawk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class FHLocationAlertDialogFragment extends DialogFragment {

    /**
     * Because this is static, every instance shares it, and each newInstance call replaces it for
     * all of them. It is not stored in the arguments.
     */
    private static DialogInterface.OnClickListener onClickListener;

    public static FHLocationAlertDialogFragment
    newInstance(DialogInterface.OnClickListener listener) {

        FHLocationAlertDialogFragment.onClickListener = listener;
        FHLocationAlertDialogFragment frag = new FHLocationAlertDialogFragment();

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater mInflater =
                LayoutInflater.from(getActivity().getApplication());
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        View rootView = mInflater.inflate(R.layout.fh_locationalertdialog, null);

        builder.setView(rootView);
        /* keeps the dialog across screen rotation */
        setRetainInstance(true);

        // One listener serves both buttons and tells them apart by its which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        AlertDialog dialog = builder.setPositiveButton("Go To Location Settings", onClickListener)
                .setNegativeButton("Cancel", onClickListener).create();

        return dialog;
    }
}
