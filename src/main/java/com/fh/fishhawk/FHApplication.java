package com.fh.fishhawk;

import android.app.Application;
import android.util.Log;

import com.fh.fishhawk.FHBluetoothService.FHDataConnectionModel;
import com.fh.fishhawk.database.DatabaseManager;

/**
 * The app's Application, named in the manifest. It holds the shared data connection model, in its
 * disconnected state until the probe sends values, and hands out the database manager.
 */
public class FHApplication extends Application {

    private static String TAG = FHApplication.class.getSimpleName();

    private static FHApplication mCurrentApplication;
    private FHDataConnectionModel mFhDataConnectionModel;
    /**
     * 0 main, 1 settings, 2 catch log, 3 logging form.
     */
    private int mMainFragmentId;

    @Override
    public void onCreate() {
        super.onCreate();
        mCurrentApplication = this;
        mFhDataConnectionModel = FHDataConnectionModel.getInstance();
        mFhDataConnectionModel.setContext(this);
        mFhDataConnectionModel.resetAllData();
    }

    public static FHApplication getCurrentApplication() {
        return mCurrentApplication;
    }

    public FHDataConnectionModel getFhDataConnectionModel() {
        return mFhDataConnectionModel;
    }

    public DatabaseManager getDatabaseManager() {
        return DatabaseManager.getInstance(this);
    }

    public void setMainFragmentId(int mainFragmentId) {
        Log.d(TAG, "Main fragment " + mainFragmentId);
        mMainFragmentId = mainFragmentId;
    }
}
