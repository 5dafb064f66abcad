/*
 * Declares one callback that receives a date passed as a string.
 */
package com.fh.fishhawk;

public interface IDataIntentListener 
{
	void sendIntentForDate(String date);
}
