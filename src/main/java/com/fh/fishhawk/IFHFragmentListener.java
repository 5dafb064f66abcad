/*
 * Lets fragments request connect or disconnect and query Bluetooth state and opt-in.
 */
package com.fh.fishhawk;

public interface IFHFragmentListener
{
	void onConnctionClicked(boolean connection);
	boolean isBleConnected();
	boolean isBleAddress();
	boolean isUserOptedIn();
}
