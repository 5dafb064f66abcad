package com.fh.fishhawk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

public interface FHListItem {

	/**
	 * The adapter uses these values as view-type indices. They must stay between 0 and
	 * getViewTypeCount() - 1.
	 */
	public static int FHListViewTypeHeader = 0;
	public static int FHListviewTypeItem = 1;

	public int getViewType();

	/**
	 * The intent attached to the list item. This is launched when the list tem
	 * is clicked.
	 * 
	 * @return The intent
	 */
	public Intent getIntent();

	/**
	 * The view of the list item for representation within the listview.
	 * 
	 * @param context
	 *            App or application context
	 * @param inflater
	 *            The inflater used for inflating the layout
	 * @param convertView
	 *            Layout that can be converted into the list item
	 * @return The view of the list item
	 */
	public View getView(Context context, LayoutInflater inflater,
			View convertView);
}
