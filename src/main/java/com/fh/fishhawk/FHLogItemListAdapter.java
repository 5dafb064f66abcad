/*
 * Lets one ListView show both headers and log items. It hands each row's view and view type to the
 * FHListItem at that position.
 */
package com.fh.fishhawk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class FHLogItemListAdapter extends ArrayAdapter<FHListItem> {
	
	private int layoutResourceId;
	private Context context;
	private LayoutInflater inflater;
	
	public FHLogItemListAdapter(Context context, int layoutResourceId,
			List<FHListItem> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		//there are exactly two view types for this listview
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Each item's type must be 0 or 1, below the count of two, because the ListView sorts
		// recycled views by this value.
		return getItem(position).getViewType();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
        // Each item inflates its own row and picks its own layout.
        return getItem(position).getView(context, inflater, convertView);
    }
}
