/*
 * Hosts the app's fragments in fragmentMainContainer and owns the Bluetooth LE connection to the
 * device. Startup runs a runtime-permission check on API 23 and above, or goes straight to the
 * opt-in dialog on older versions. The opt-in dialog binds FHBLEService through a lazily created
 * FHCommManager and, on Ok, sets the opt-in flag and connects. Fragments drive connection state
 * through the IFHFragmentListener callbacks. Navigation helpers record a main-fragment id in the
 * application and replace the container with a back-stack entry. A second logging path chains two
 * FHDialogFragments, species then notes, that share the logItem field.
 */
package com.fh.fishhawk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fh.fishhawk.FHBluetoothService.FHBLEService;
import com.fh.fishhawk.FHBluetoothService.FHCommManager;
import com.fh.fishhawk.database.FHLogItemManager;
import com.fh.fishhawk.database.models.FHLogItem;

import java.util.Date;

public class FHMainActivity extends Activity implements FHDialogFragment.Callback, IFHFragmentListener {

    // For Logging purposes
    private String TAG = FHMainActivity.class.getSimpleName();
    /**
     * Built when the species dialog is confirmed, completed and stored when the notes dialog is
     * confirmed, then reset to null; the notes step relies on the species step having run first.
     */
    public FHLogItem logItem;

    /**
     * Created in userOptInDialog and null until then, which is why the status callbacks check it
     * before use.
     */
    private FHCommManager mFHCommManager;
    /**
     * Declared but never read or assigned in this class.
     */
    private IFHFragmentListener mIFHActivityListner;


    /**
     * Request code shared by the permission request and the app-settings screen.
     */
    private final int APP_REQUEST_PERMISSIONS = 100;
    private static final int REQUEST_ENABLE_BT = 200;

    //flag to prompt user to enter bluetooth dialog
    private boolean mIsUserOptedInBleConnection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // On API 23+ the opt-in dialog appears only once all four permissions are granted,
            // either immediately or after onRequestPermissionsResult re-checks.
            setContentView(R.layout.activity_main);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions(true);
            } else {
                userOptInDialog();
            }
            // Only on first creation; after recreation the fragment manager restores the existing
            // fragment, and adding again would place a second main fragment in the container.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .add(R.id.fragmentMainContainer, new FHMainFragment())
                        .commit();
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in userOptInDialog ends with this activity.
        if (mFHCommManager != null) {
            unbindService(mFHCommManager.mServiceConnection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Check permissions
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions(boolean requestDirectly) {
        boolean bluetooth = (checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED);
        boolean bluetoothAdmin = (checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);
        boolean locationCo = (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean locationFi = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // A single missing permission is enough to request all four together.
        if (!bluetooth || !bluetoothAdmin || !locationCo || !locationFi) {
            final String[] permissions = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // True from onCreate and onConnctionClicked; false when re-checking after a result,
            // which shows an explanation with Ok to ask again.
            if(requestDirectly)
                requestPermissions(permissions, APP_REQUEST_PERMISSIONS);
            else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("App Needs Permissions Granted");
                alertDialog.setMessage("In order to connect to the Fish Hawk System the app needs permission to access location data and Bluetooth");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions, APP_REQUEST_PERMISSIONS);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.create().show();
            }
        } else {
            Log.d(TAG, "Permissions Complete");
            userOptInDialog();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial that can still be asked again leaves permissionDenied false;
        // checkPermissions(false) then re-checks, leading either to the opt-in dialog or to the
        // explanation dialog.
        if(requestCode == APP_REQUEST_PERMISSIONS) {
            boolean permissionDenied = false;
            for(int i = 0; i < permissions.length; i++) {
                // Denied with "don't ask again": only the app settings can grant it now
                if ((grantResults[i] == PackageManager.PERMISSION_DENIED) && !shouldShowRequestPermissionRationale(permissions[i])) {
                    permissionDenied = true;
                }
            }

            if (permissionDenied) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("App Needs Permissions Granted");
                alertDialog.setMessage("In order to connect to the Fish Hawk System the app needs permission to access location data and Bluetooth go to the app settings to enable permissions");
                alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's own details page in system settings, the only place a
                        // permanently denied permission can be granted.
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        FHMainActivity.this.startActivityForResult(i, APP_REQUEST_PERMISSIONS);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                });
                alertDialog.create().show();
            } else {
                checkPermissions(false);
            }
        }
    }

    public void displaySettingsFragment(View view) {
        // Ids stored in the application: 0 main, 1 settings, 2 catch log, 3 logging form.
        FHApplication.getCurrentApplication().setMainFragmentId(1);
        switchToFragment(new FHSettingsFragment());
    }

    public void displayMainFragment(View view) {
        FHApplication.getCurrentApplication().setMainFragmentId(0);
        switchToFragment(new FHMainFragment());
    }

    public void displayCatchLogFragment(View view) {
        FHApplication.getCurrentApplication().setMainFragmentId(2);
        switchToFragment(new FHCatchLogFragment());
    }

    //This function needs to be used for switching all fragments other than what do have onClick's
    public void switchToFragment(Fragment fragment) {
        // Replace plus addToBackStack lets the back button return to the previous fragment;
        // FHLoggingFragment's Save and Cancel depend on this to close the edit screen.
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentMainContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void logCatch(View view) {
        FHApplication.getCurrentApplication().setMainFragmentId(3);
        switchToFragment(new FHLoggingFragment());
    }


    /**
     * The "FHLOGITEM" position puts FHLoggingFragment into edit mode for the stored item at that
     * position.
     */
    public void logCatch(View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("FHLOGITEM", position);
        FHApplication.getCurrentApplication().setMainFragmentId(3);
        FHLoggingFragment loggingFragment = new FHLoggingFragment();
        loggingFragment.setArguments(bundle);
        switchToFragment(loggingFragment);
    }

    public boolean peripheralModeEnabled = false;
    public void changeMode(View view) {
        Button but = (Button) view;
        // Flips the flag on each press and relabels the pressed button to match.
        peripheralModeEnabled = peripheralModeEnabled ? false:true;
        if (peripheralModeEnabled == true) {
            but.setText("Peripheral");
        } else {
            but.setText("Receiver");
        }
    }

    public void showDialogFragment(int referenceId, String title) {
        FHDialogFragment fragment = null;
        // Only the species and notes ids create a dialog, with a fixed title per id; any other id
        // does nothing.
        switch (referenceId) {
            case FHDialogFragment.DialogId.FHDIALOG_LOG: // Species
            {
                fragment = FHDialogFragment.newInstance("Enter Species")
                        .setPositiveButton("OK")
                        .setNegativeButton("Cancel");
                break;
            }
            case FHDialogFragment.DialogId.FHDIALOG_NOTES: // Notes
            {
                fragment = FHDialogFragment.newInstance("Enter Notes")
                        .setPositiveButton("OK")
                        .setNegativeButton("Cancel");
                break;
            }
        }
        if (fragment != null) {
            fragment.setReferenceId(referenceId);
            // The reference id set above is what onDialogClick uses to tell the species step from
            // the notes step.
            fragment.setListener(this)
                    .show(getFragmentManager());
        }
    }

    public void removeDialogFragment(String fragTag) {
            DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag(fragTag);
            if (dialog != null) {
                // Retaining is turned off before dismissing.
                dialog.setRetainInstance(false);
                dialog.dismiss();
            }
    }

    /**
     * Same conversion as in FHLoggingFragment: "---" or "--.-" become 0.0, other text is parsed
     * and throws if not numeric.
     */
    private double getStringLogData(String number) {
        if (number.contentEquals("---") || number.contentEquals("--.-")) {
            return 0.0;
        }
        return Double.valueOf(number);
    }

    @Override
    public void onDialogClick(FHDialogFragment dialog, Button button) {
        // Species step: builds a fresh item from the typed species, current readings, time and
        // optional GPS; depth units here come from getmAlternateUnitsDepth.
        if (dialog.getReferenceId() == FHDialogFragment.DialogId.FHDIALOG_LOG) {
            //Species
            String textViewText = dialog.getTextInTextField(R.id.textField);
            logItem = new FHLogItem();
            logItem.setSpecies(textViewText);
            logItem.setDepth(getStringLogData(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmProbeDepth()));
            logItem.setDepthUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmAlternateUnitsDepth());
            logItem.setTemperature(getStringLogData(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmProbeTemp()));
            logItem.setTemperatureUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmTempUnits());
            logItem.setSpeed(getStringLogData(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmProbeSpeed()));
            logItem.setSpeedUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmSpeedUnits());
            logItem.setDate(new Date(System.currentTimeMillis()));
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(FHSettingsFragment.FHGPSSettingKey, false)) {
                FHLocationManager locationManager = FHLocationManager.sharedManager();
                logItem.setLatitude(locationManager.getLatitude());
                logItem.setLongitude(locationManager.getLongitude());
            }
            // The species dialog is dismissed before the notes dialog opens, so only one of the
            // pair is shown at a time.
            removeDialogFragment(dialog.getTag());
            showDialogFragment(FHDialogFragment.DialogId.FHDIALOG_NOTES,"Enter Notes");
        } else if (dialog.getReferenceId() == FHDialogFragment.DialogId.FHDIALOG_NOTES) {
            //Notes
            String textViewText = dialog.getTextInTextField(R.id.textField);
            logItem.setNotes(textViewText);
            // The item is stored only after notes are confirmed; cancelling either dialog just
            // dismisses it and nothing is added.
            FHLogItemManager.getSharedManager().addLogItem(logItem);
            logItem = null;
        }
    }

    @Override
    public void onDialogCancel(FHDialogFragment dialog) {
        removeDialogFragment(dialog.getTag());
    }

    @Override
    public void onConnctionClicked(boolean isConnected) {

        // true asks to connect: an opted-in user connects at once; otherwise the permission check
        // or opt-in dialog runs first.
        if(isConnected) {
            if(mIsUserOptedInBleConnection) {
                mFHCommManager.connectToDevice();
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions(true);
            } else {
                userOptInDialog();
            }

        }
        else {
        // Disconnecting also clears the opt-in, so the next connect request goes through the
        // permission or opt-in flow again.
        mFHCommManager.disconnectToDevice();
        mIsUserOptedInBleConnection = false;
        }

    }

    @Override
    public boolean isBleConnected() {
        // False before the manager exists, i.e. before the opt-in dialog has ever been shown.
        return mFHCommManager != null && mFHCommManager.isBleConnected();
    }

    @Override
    public boolean isBleAddress() {
        return mFHCommManager != null && mFHCommManager.isBleAddress();
    }

    @Override
    public boolean isUserOptedIn() {
        return mIsUserOptedInBleConnection;
    }

    private void userOptInDialog() {
        // Binds the service only once per activity; BIND_AUTO_CREATE creates the service if it is
        // not already running, and onDestroy releases the binding.
        if(mFHCommManager == null) {
            mFHCommManager = new FHCommManager();
            bindService(new Intent(this, FHBLEService.class), mFHCommManager.mServiceConnection, BIND_AUTO_CREATE);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Opt-In to allow Bluetooth Connection");
        alertDialog.setMessage("In order for this app to connect to the Fish Hawk all other systems must be disconnected from the Fish Hawk.  By selecting 'Ok' you are allowing the app to attempt to connect to the Fish Hawk.");
        // Not cancelable, so the user must press Ok or Cancel; Cancel leaves the opt-in flag false
        // and no connection is attempted.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsUserOptedInBleConnection = true;
                mFHCommManager.connectToDevice();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }
}
