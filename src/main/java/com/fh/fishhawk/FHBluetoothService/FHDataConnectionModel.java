/*
 * Holds the latest probe and surface readings and their unit labels as strings. Readings are
 * stored exactly as given. Depth and temperature unit codes are converted into string resources,
 * which requires setContext to have been called first, since those setters and resetAllData read
 * mContext.
 */
package com.fh.fishhawk.FHBluetoothService;

import android.content.Context;
import android.text.TextUtils;

import com.fh.fishhawk.R;

public class FHDataConnectionModel {


    private static FHDataConnectionModel mInstance;

    private String mProbeDepth;
    private String mProbeSpeed;
    private String mProbeTemp;
    private String mSurfaceSpeed;

    private String mSurfaceTemp;

    private String mDepthUnits;

    private String mSpeedUnits;

    private String mTempUnits;

    /**
     * Raw depth code from the last non-empty setmDepthUnits call, kept beside the converted label;
     * resetAllData leaves it as it is.
     */
    private String mAlternateUnitsDepth;

    private Context mContext;


    /**
     * Lazily creates one shared instance on the first call.
     */
    public static FHDataConnectionModel getInstance() {
        if (mInstance == null) {
            mInstance = new FHDataConnectionModel();
            return mInstance;
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setmProbeDepth(String mProbeDepth) {
        this.mProbeDepth = mProbeDepth;
    }

    public void setmProbeSpeed(String mProbeSpeed) {
        this.mProbeSpeed = mProbeSpeed;
    }

    public void setmProbeTemp(String mProbeTemp) {
        this.mProbeTemp = mProbeTemp;
    }

    public void setmSpeedUnits(String mSpeedUnits) {
        this.mSpeedUnits = mSpeedUnits;
    }

    public void setmSurfaceSpeed(String mSurfaceSpeed) {
        this.mSurfaceSpeed = mSurfaceSpeed;
    }

    public void setmSurfaceTemp(String mSurfaceTemp) {
        this.mSurfaceTemp = mSurfaceTemp;
    }

    public void setmDepthUnits(String mDepthUnits) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so both fall back to
        // feet.
        if (TextUtils.isEmpty(mDepthUnits)) {
            this.mDepthUnits = mContext.getResources().getString(R.string.depth_units_feet);
        } else {
            mAlternateUnitsDepth = mDepthUnits;
            // The match is exact and case-sensitive: F gives feet, while f, M or any other code
            // gives meters.
            if (mDepthUnits.contentEquals("F")) {
                this.mDepthUnits = mContext.getResources().getString(R.string.depth_units_feet);
            } else {
                this.mDepthUnits = mContext.getResources().getString(R.string.depth_units_meters);
            }
        }
    }

    public void setmTempUnits(String mTempUnits) {
        if (TextUtils.isEmpty(mTempUnits)) {
            this.mTempUnits = mContext.getResources().getString(R.string.temp_units_f);
        } else {
            // Exact match: F gives the Fahrenheit label, and any other non-empty code, lowercase f
            // included, gives Celsius.
            if (mTempUnits.contentEquals("F")) {
                this.mTempUnits = mContext.getResources().getString(R.string.temp_units_f);
            } else {
                this.mTempUnits = mContext.getResources().getString(R.string.temp_units_c);
            }
        }
    }

    public String getmProbeDepth() {
        return mProbeDepth;
    }

    public String getmProbeSpeed() {
        return mProbeSpeed;
    }

    public String getmProbeTemp() {
        return mProbeTemp;
    }

    public String getmSurfaceSpeed() {
        return mSurfaceSpeed;
    }

    public String getmSurfaceTemp() {
        return mSurfaceTemp;
    }

    public String getmSpeedUnits() {
        return mSpeedUnits;
    }

    public String getmTempUnits() {
        return mTempUnits;
    }

    public String getmDepthUnits() {
        return mDepthUnits;
    }

    /**
     * Puts every reading back to the 00.0 placeholder and the units to the combined-label
     * resources and MPH; mAlternateUnitsDepth is not touched.
     */
    public void resetAllData() {
        mProbeDepth = "00.0";
        mProbeSpeed = "00.0";
        mProbeTemp = "00.0";
        mSurfaceSpeed = "00.0";
        mSurfaceTemp = "00.0";
        mDepthUnits = mContext.getResources().getString(R.string.depth_units_fm);
        mSpeedUnits = "MPH";
        mTempUnits = mContext.getResources().getString(R.string.temp_units_cf);
    }

    public String getmAlternateUnitsDepth() {
        return mAlternateUnitsDepth;
    }

}
