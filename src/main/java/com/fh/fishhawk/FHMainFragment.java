/*
 * Shows live probe and surface readings from a Bluetooth device, with a signal-strength bar view
 * and a connect/disconnect button. The host activity, cast to IFHFragmentListener in onAttach,
 * answers connection queries and receives connect requests. A FHBleBroadcastReceiver registered in
 * onCreateView calls back the IFHBroadcastReceiver methods, which write each new value or unit
 * string straight into its text view. Without saved state the views are filled from the
 * application's shared data model, and on disconnect they are reset from it again. While a
 * connection is pending, a Handler runnable blinks the status label until a connect or disconnect
 * event, a new attempt or onDestroy cancels it.
 */
package com.fh.fishhawk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fh.fishhawk.FHBluetoothService.FHBleBroadcastReceiver;
import com.fh.fishhawk.FHBluetoothService.IFHBroadcastReceiver;

public class FHMainFragment extends Fragment implements IFHBroadcastReceiver
{
    private View rootView;
    private TextView connectionStatus;
    /**
     * The blink task and its handler are created together on a Connect tap, so a non-null
     * connectionRunnable means connectionHandler is set too; each removal below relies on that.
     */
    private Runnable connectionRunnable;
    private Handler connectionHandler;
	private Button connectionButton;
    private FHRadioView radioView;
    private TextView probeDepthUnitsLabel;
    private TextView probeSpeedUnitsLabel;
    private TextView probeTempUnitsLabel;
    private TextView surfaceSpeedUnitsLabel;
    private TextView surfaceTempUnitsLabel;
    private Button logCatchButton;
    private TextView probeDepthTextView;
	private TextView probeSpeedTextView;
    private TextView probeTempTextView;
    private TextView surfaceSpeedTextView;
	private TextView surfaceTempTextView;
    private TextView versionLabel;

    /**
     * Set in onAttach, which runs before onCreateView, where the button setup and click handling
     * first read it; an activity that does not implement IFHFragmentListener fails with
     * ClassCastException on attach.
     */
    private IFHFragmentListener mIFHFragmentListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mIFHFragmentListener = (IFHFragmentListener) activity ;
    }

    /**
     * Saves the shown readings and unit labels as strings so a recreated view can show them before
     * new device data arrives; skipped when no view was created, since the text views would still
     * be null.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if(rootView != null)
        {
            savedInstanceState.putString("probeDepthText", probeDepthTextView.getText().toString());
            savedInstanceState.putString("probeTempText", probeTempTextView.getText().toString());
            savedInstanceState.putString("probeSpeedText", probeSpeedTextView.getText().toString());

            savedInstanceState.putString("surfaceTempText", surfaceTempTextView.getText().toString());
            savedInstanceState.putString("surfaceSpeedText", surfaceSpeedTextView.getText().toString());

            // Only the probe unit labels are saved; the surface labels are restored from these
            // same keys because FHSpeedUnits and FHTempUnits always set the probe and surface
            // labels together.
            savedInstanceState.putString("depthUnits", probeDepthUnitsLabel.getText().toString());
            savedInstanceState.putString("speedUnits", probeSpeedUnitsLabel.getText().toString());
            savedInstanceState.putString("tempUnits", probeTempUnitsLabel.getText().toString());
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
        rootView = inflater.inflate(R.layout.fragment_main_new, container, false);

        connectionButton = (Button) rootView.findViewById(R.id.connectButton);
        connectionStatus = (TextView) rootView.findViewById(R.id.connectionStatus);

        // Must run before the listener is attached so the label matches the current BLE state; the
        // click handler picks its action by comparing that label with "Connect".
        setupConnectionButton();
 		connectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
 				if(TextUtils.equals(connectionButton.getText(), "Connect"))
                {
                    // The connect request is always sent, but blinking starts only when the host
                    // reports a stored device address and user opt-in; otherwise the status label
                    // keeps the state setupConnectionButton gave it.
                    mIFHFragmentListener.onConnctionClicked(true);

                    if(mIFHFragmentListener.isBleAddress() && mIFHFragmentListener.isUserOptedIn())
                    {
                        connectionStatus.setVisibility(View.VISIBLE);
                        connectionStatus.setText("Connecting");

                        /* blink the status label while connecting */
                        if(connectionRunnable != null)
                        {
                            // Cancels the previous blink loop so two runnables never toggle the
                            // label at once; it has to use the old handler, before it is replaced
                            // below.
                            connectionHandler.removeCallbacks(connectionRunnable);
                        }
                        // Created inside the click, so it is bound to the main thread's looper and
                        // the runnable may touch views.
                        connectionHandler = new Handler();
                        connectionRunnable = new Runnable() {
                            public void run() {
                                if (connectionStatus.getVisibility() == View.VISIBLE) {
                                    connectionStatus.setVisibility(View.INVISIBLE);
                                } else {
                                    connectionStatus.setVisibility(View.VISIBLE);
                                }
                                // Reposts itself, so the label is shown for 800 ms and hidden for
                                // 800 ms until a new attempt, FHConnected, FHDisconnected or
                                // onDestroy removes it.
                                connectionHandler.postDelayed(this, 800);
                            }
                        };
                        // The first toggle runs at once; after that the runnable reposts itself.
                        connectionHandler.post(connectionRunnable);
                    }
 				}
 				else
 				{
                    // Any label other than "Connect" asks the host to drop the connection.
                    mIFHFragmentListener.onConnctionClicked(false);
 				}
			}
		});
		
		/* setup log list button */
		logCatchButton = (Button) rootView.findViewById(R.id.logButton);
		logCatchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) 
			{
				// Assumes the host is FHMainActivity, not just an IFHFragmentListener, and hands
				// catch logging to its logCatch.
				FHMainActivity mainActivity = (FHMainActivity)getActivity();
				mainActivity.logCatch(view);
			}
		});
		
		/* setup the labels */	
		probeDepthUnitsLabel = (TextView) rootView.findViewById(R.id.probeDepthUnitsLabel);
		probeSpeedUnitsLabel = (TextView) rootView.findViewById(R.id.probeSpeedUnitsLabel);
		probeTempUnitsLabel = (TextView) rootView.findViewById(R.id.probeTempUnitsLabel);
		surfaceSpeedUnitsLabel = (TextView) rootView.findViewById(R.id.surfaceSpeedUnitsLabel);	 
		surfaceTempUnitsLabel = (TextView) rootView.findViewById(R.id.surfaceTempUnitsLabel);
		
		probeDepthTextView = (TextView) rootView.findViewById(R.id.probeDepthTextView);
		probeSpeedTextView = (TextView) rootView.findViewById(R.id.probeSpeedTextView);
		probeTempTextView = (TextView) rootView.findViewById(R.id.probeTempTextView);
		surfaceSpeedTextView = (TextView) rootView.findViewById(R.id.surfaceSpeedTextView);
		surfaceTempTextView = (TextView) rootView.findViewById(R.id.surfaceTempTextView);	
        versionLabel = (TextView) rootView.findViewById(R.id.versionLabel);
		versionLabel.setText(String.format("v%s", "1.5"));
		
		/* get reference to radio view */
		radioView = (FHRadioView) rootView.findViewById(R.id.radioView);
        // Registered on the application context so onDestroy can unregister with the same context;
        // from here on this fragment receives the device callbacks.
        mFHBleBroadcastReceiver = new FHBleBroadcastReceiver(this);
        mFHBleBroadcastReceiver.FHBleRegisterBroadcastReceivers(getActivity().getApplicationContext());

        // On recreation the saved strings take precedence over the data model; a missing key
        // yields null, which TextView shows as empty text.
        if(savedInstanceState != null)
        {
            probeDepthUnitsLabel.setText(savedInstanceState.getString("depthUnits"));
            probeSpeedUnitsLabel.setText(savedInstanceState.getString("speedUnits"));
            probeTempUnitsLabel.setText(savedInstanceState.getString("tempUnits"));

            surfaceSpeedUnitsLabel.setText(savedInstanceState.getString("speedUnits"));
            surfaceTempUnitsLabel.setText(savedInstanceState.getString("tempUnits"));

            probeDepthTextView.setText(savedInstanceState.getString("probeDepthText"));
            probeSpeedTextView.setText(savedInstanceState.getString("probeSpeedText"));
            probeTempTextView.setText(savedInstanceState.getString("probeTempText"));

            surfaceSpeedTextView.setText(savedInstanceState.getString("surfaceSpeedText"));
            surfaceTempTextView.setText(savedInstanceState.getString("surfaceTempText"));
        }
        else
        {
            setupDataView();
        }

        return rootView;
	}

	/**
	 * Derives the button and status label from isBleConnected: connected gives "Disconnect" and a
	 * visible "Connected" label, otherwise "Connect" with the label set to GONE. It runs again on
	 * connect, disconnect and every RSSI update, so it also replaces the "Connecting" text.
	 */
	private void setupConnectionButton()
	{
        if(mIFHFragmentListener.isBleConnected())
        {
            connectionButton.setText("Disconnect");

            connectionStatus.setVisibility(View.VISIBLE);
            connectionStatus.setText("Connected");
        }
        else
        {
            connectionButton.setText("Connect");

            connectionStatus.setVisibility(View.GONE);
        }
	}

    /**
     * Reads each unit and reading from the application's FhDataConnectionModel; the surface rows
     * reuse the probe speed and temperature units.
     */
    private void setupDataView()
    {
        probeDepthUnitsLabel.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmDepthUnits());
        probeSpeedUnitsLabel.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmSpeedUnits());
        probeTempUnitsLabel.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmTempUnits());
        surfaceSpeedUnitsLabel.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmSpeedUnits());
        surfaceTempUnitsLabel.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmTempUnits());
        probeDepthTextView.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmProbeDepth());
        probeSpeedTextView.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmProbeSpeed());
        probeTempTextView.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmProbeTemp());
        surfaceSpeedTextView.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmSurfaceSpeed());
        surfaceTempTextView.setText(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmSurfaceTemp());
    }

    private FHBleBroadcastReceiver mFHBleBroadcastReceiver;

    @Override
    public void onDestroy()
    {
        // Stops the blink loop so it no longer touches this fragment's views, then unregisters the
        // broadcast receiver.
        super.onDestroy();
        if(connectionRunnable != null)
        {
            connectionHandler.removeCallbacks(connectionRunnable);
        }
        if(mFHBleBroadcastReceiver != null)
        {
            mFHBleBroadcastReceiver.FHBleUnregisterBroadcastReceivers(getActivity().getApplicationContext());
        }
    }


    @Override
    public void FHConnected()
    {
        if(connectionRunnable != null)
        {
            connectionHandler.removeCallbacks(connectionRunnable);
        }

        setupConnectionButton();
    }

    @Override
    public void FHDisconnected()
    {
        if(connectionRunnable != null)
        {
            connectionHandler.removeCallbacks(connectionRunnable);
        }
        setupConnectionButton();

        // Clears all signal bars; invalidate is needed because setActiveCell only stores the
        // count.
        radioView.setActiveCell(0);
        radioView.invalidate();

        setupDataView();
    }

    @Override
    public void FHConnectionFailed()
    {

    }

    @Override
    public void FHReceiveProbeData()
    {

    }

    @Override
    public void FHProbeDepth(String depth)
    {
        // Readings are shown exactly as the receiver passes them, with no parsing or formatting
        // here; the other value callbacks below do the same.
        probeDepthTextView.setText(depth);
    }

    @Override
    public void FHProbeSpeed(String speed)
    {
        probeSpeedTextView.setText(speed);
    }

    @Override
    public void FHProbeTemp(String temp)
    {
        probeTempTextView.setText(temp);
    }

    @Override
    public void FHSurfaceSpeed(String speed)
    {
        surfaceSpeedTextView.setText(speed);
    }

    @Override
    public void FHSurfaceTemp(String temp)
    {
        surfaceTempTextView.setText(temp);
    }

    @Override
    public void FHDepthUnits(String units)
    {
        probeDepthUnitsLabel.setText(units);
    }

    @Override
    public void FHSpeedUnits(String units)
    {
        // One speed unit covers both the probe and surface rows.
        probeSpeedUnitsLabel.setText(units);
        surfaceSpeedUnitsLabel.setText(units);
    }

    @Override
    public void FHTempUnits(String units)
    {
        probeTempUnitsLabel.setText(units);
        surfaceTempUnitsLabel.setText(units);
    }

    @Override
    public void FHRSSI(int rssi)
    {
        // setRSSI only recomputes the bar count, so invalidate is what makes the new bars appear;
        // the button is refreshed on every signal report to stay in step with isBleConnected.
        radioView.setRSSI(rssi);
        setupConnectionButton();
        radioView.invalidate();
    }

    @Override
    public void FHFound()
    {
        // Auto-connects only for opted-in users; callOnClick runs the same handler as a tap, so
        // the button's current label decides whether a connect or a disconnect request is sent.
        if(mIFHFragmentListener.isUserOptedIn())
        {
            connectionButton.callOnClick();
        }
    }
}
