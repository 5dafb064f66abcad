/*
 * Builds a reusable alert dialog whose title, message, buttons, icon and embedded content layout
 * all come from entries in the fragment's arguments bundle. A factory method creates that bundle,
 * the chained setters add entries to it, and onCreateDialog reads them back. The setters must
 * therefore run before the dialog is shown. Each entry's key is a prefix plus the target view's
 * id. Button presses and cancellation go to one Callback held in a field. The instance is retained
 * across configuration changes, and the dismiss overrides keep a retained dialog from coming back
 * after rotation.
 */
package com.fh.fishhawk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class FHDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener{

    /**
     * onDialogCancel fires both for a back-press or outside-touch cancel and for the negative
     * button. onDialogClick receives the pressed positive or extra button.
     */
    public interface Callback{
        public void onDialogClick(FHDialogFragment fragment,
                                  Button button);

        public void onDialogCancel(
                FHDialogFragment fragment);
    }

    /**
     * These mirror the button ids, so a Callback can tell which button it received by comparing
     * button.getId() with them.
     */
    public static final int EXTRA_BUTTON_ID = R.id.dialog_extra_button;
    public static final int NEGATIVE_BUTTON_ID =  R.id.dialog_negative_button;
    public static final int POSITIVE_BUTTON_ID = R.id.dialog_positive_button;

    public static class DialogId{
        public static final int FHDIALOG_LOG = 100;
        public static final int FHDIALOG_NOTES = 200;
    }

    public static final String DEFAULT_DIALOG_TAG = "DEFAULT_DIALOG_TAG";

    /**
     * Argument key for the caller's reference id; it holds the same text in every instance.
     */
    private final String KEY_REFERENCE_ID;
    /**
     * onCreateDialog scans these buttons and shows each one only if some text was stored for its
     * id.
     */
    private static final int[] buttonIDs = {
            R.id.dialog_positive_button,
            R.id.dialog_negative_button,
            R.id.dialog_extra_button
    };
    private Callback listener;
    /**
     * A key is the prefix plus the decimal view id. For a view id of 42, "string_42" holds literal
     * text and "resourceId_42" holds a resource id.
     */
    protected static final String KEY_STRING_PREFIX = "string_";
    protected static final String KEY_RESOURCEID_PREFIX = "resourceId_";

    public FHDialogFragment() {
        super();
        KEY_REFERENCE_ID = "referenceId";
    }

    /**
     * Every setter writes into this arguments bundle, so instances must come from a factory
     * method; the bare constructor leaves getArguments() null.
     */
    public static FHDialogFragment newInstance(String dialogText) {

        FHDialogFragment frag = new FHDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STRING_PREFIX
                + R.id.dialog_title, dialogText);
        frag.setArguments(args);

        return frag;
    }

    /**
     * The title is stored as a string resource id and is only resolved when the dialog is built.
     */
    public static FHDialogFragment newInstance(int
                                                     dialogTextID) {

        FHDialogFragment frag = new FHDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RESOURCEID_PREFIX
                + R.id.dialog_title, dialogTextID);
        frag.setArguments(args);

        return frag;
    }

    /**
     * The title is handled as in newInstance, and the progress-bar layout is stored as the content
     * layout for onCreateDialog to inflate.
     */
    public static FHDialogFragment
    newProgressDialogInstance(String dialogText) {

        FHDialogFragment frag = new FHDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STRING_PREFIX
                + R.id.dialog_title, dialogText);

        frag.setArguments(args);
        frag.setContentView(R.layout.progressbar_dialog);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater mInflater =
                LayoutInflater.from(getActivity().getApplication());
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        View rootView = mInflater.inflate(
                R.layout.fragment_dialog, null);
        Bundle bundle = getArguments();

        // A button with no text is left untouched and keeps the layout's own visibility. Only
        // buttons with text become visible and send clicks to onClick.
        for (int buttonId: buttonIDs){
            Button btn = (Button)rootView.findViewById(buttonId);
            String buttonText = getStringForViewId(buttonId);
            if (buttonText != null){
                btn.setVisibility(View.VISIBLE);
                btn.setText(buttonText);
                btn.setOnClickListener(this);
            }
        }
        TextView messageView = (TextView) rootView.findViewById(R.id.dialog_message);
        String messageText = getStringForViewId(R.id.dialog_message);
        if (messageText != null){
            messageView.setText(messageText);
        }else{
            messageView.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        // The title is always set, so with no title entry it receives null text.
        titleView.setText(getStringForViewId(R.id.dialog_title));
        // -1 means "not set" for resource entries here and in getStringForViewId; with no icon
        // entry the layout's image stays.
        int iconId = bundle.getInt(KEY_RESOURCEID_PREFIX +
                R.id.dialog_icon, -1);
        if (iconId != -1){
            ImageView iconView = (ImageView)rootView.findViewById(R.id.dialog_icon);
            iconView.setImageResource(iconId);
        }
        ViewGroup contentView = (ViewGroup)rootView.findViewById(R.id.dialog_content_view);
        int contentId = bundle.getInt(KEY_RESOURCEID_PREFIX +
                R.id.dialog_content_view, -1);
        if (contentId != -1){
            // The stored layout is inflated directly into the content container; with no layout
            // entry the container is hidden with GONE.
            mInflater.inflate(contentId, contentView);
        } else {
            contentView.setVisibility(View.GONE);
        }

        builder.setView(rootView);

        // keeps the dialog across screen rotation
        setRetainInstance(true);
        return builder.create();
    }

    public FHDialogFragment setTextField(){
        setStringForId("", R.id.textField);
        return this;
    }

    public FHDialogFragment setNegativeButton(String text){
        setStringForId(text, R.id.dialog_negative_button);
        return this;
    }

    public FHDialogFragment setNegativeButton(int stringId){
        setResourceIdForId(stringId, R.id.dialog_negative_button);
        return this;
    }

    public FHDialogFragment setPositiveButton(String text){
        setStringForId(text, R.id.dialog_positive_button);
        return this;
    }

    public FHDialogFragment setPositiveButton(int stringId){
        setResourceIdForId(stringId, R.id.dialog_positive_button);
        return this;
    }

    public FHDialogFragment setExtraButton(String text){
        setStringForId(text, R.id.dialog_extra_button);
        return this;
    }

    public FHDialogFragment setExtraButton(int stringId){
        setResourceIdForId(stringId, R.id.dialog_extra_button);
        return this;
    }

    public FHDialogFragment setMessage(String text){
        setStringForId(text, R.id.dialog_message);
        return this;
    }

    public FHDialogFragment setMessage(int stringId){
        setResourceIdForId(stringId, R.id.dialog_message);
        return this;
    }

    public FHDialogFragment setIcon(int resourceId){
        setResourceIdForId(resourceId, R.id.dialog_icon);
        return this;
    }

    public FHDialogFragment setContentView(int resourceId){
        setResourceIdForId(resourceId, R.id.dialog_content_view);
        return this;
    }

    /**
     * Returns 0 if no reference id was ever set, since Bundle.getInt defaults to 0.
     */
    public int getReferenceId(){
        Bundle bundle = getArguments();
        int referenceId = bundle.getInt(KEY_REFERENCE_ID);
        return referenceId;
    }

    public FHDialogFragment setReferenceId(int referenceId){
        Bundle bundle = getArguments();
        bundle.putInt(KEY_REFERENCE_ID, referenceId);
        return this;
    }

    /**
     * Literal text and a resource id for the same view exclude each other. Writing one removes the
     * other, so the last setter called wins.
     */
    private void setStringForId(String text, int viewId){
        String key = KEY_STRING_PREFIX + viewId;
        Bundle bundle = getArguments();
        bundle.putString(key, text);
        bundle.remove(KEY_RESOURCEID_PREFIX + viewId);
    }

    /**
     * Besides string ids, this also stores the icon drawable id and the content layout id.
     */
    private void setResourceIdForId(int stringId, int viewId){
        String key = KEY_RESOURCEID_PREFIX + viewId;
        Bundle bundle = getArguments();
        bundle.putInt(key, stringId);
        bundle.remove(KEY_STRING_PREFIX + viewId);
    }

    /**
     * Literal text wins over a resource id. The resource id is resolved with the activity's
     * resources, and null is returned when neither entry exists. The fragment must be attached,
     * because this calls getActivity().
     */
    public String getStringForViewId(int viewId){
        String text = null;
        Bundle bundle = getArguments();
        Resources resources = getActivity().getResources();
        text = bundle.getString(KEY_STRING_PREFIX + viewId);
        if (text == null){
            int stringId = bundle.getInt(KEY_RESOURCEID_PREFIX + viewId, -1);
            if (stringId != -1){
                text = resources.getString(stringId);
            }
        }
        return text;
    }

    public String getTextInTextField(int viewId){
        String text;
        // This only works while the dialog exists and its content layout holds an EditText with
        // this id.
        EditText editText = (EditText)getDialog().findViewById(viewId);
        text = editText.getText().toString();
        return text;
    }

    @Override
    public void onDestroyView() {
        // this line of code fixes the magical reappearing dialog bug,
        // where after screen rotation, dismissed dialogs would reappear.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Applies the same guard as onDestroyView when the dialog is dismissed.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDismiss(dialog);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The Callback is told only after the superclass has handled the cancel.
        if (listener != null){
            listener.onDialogCancel(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The listener lives only in this field, not in the arguments; retaining the instance is what
     * carries it across rotation.
     */
    public FHDialogFragment setListener(Callback listener) {
        this.listener = listener;

        return this;
    }

    public Callback getListener()
    {
        return this.listener;
    }

    @Override
    public void onClick(View view) {

        // The negative button only reports a cancel and leaves the dialog open. The other buttons
        // report the click, turn off instance retention and then dismiss.
        if (view == getDialog().findViewById(R.id.dialog_negative_button)){
            if (listener != null){
                listener.onDialogCancel(this);
            }
        }else{
            if (listener != null){
                listener.onDialogClick(this, (Button)view);
            }
            setRetainInstance(false);
            dismiss();
        }
    }

    /**
     * Every dialog shown this way shares DEFAULT_DIALOG_TAG, so a lookup by that tag cannot tell
     * them apart.
     */
    public void show(FragmentManager fragmentManager){
        this.show(fragmentManager, DEFAULT_DIALOG_TAG);
    }
}
