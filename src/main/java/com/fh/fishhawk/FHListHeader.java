/*
 * Renders a section header row with a title and a share icon. Tapping the icon passes the title to
 * the IDataIntentListener given at construction.
 */
package com.fh.fishhawk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FHListHeader implements FHListItem {

	private String title; 
    ImageView shareButton;
    private IDataIntentListener mListener;

	public FHListHeader(String title,IDataIntentListener mListener) {
		this.mListener = mListener;
		this.title = title;
	}

	@Override
	public int getViewType() {
		return FHListItem.FHListViewTypeHeader;
	}

	@Override
	public Intent getIntent() {
		// A header has no intent attached, so nothing is launched for it.
		return null;
	}
	
	@Override
	public View getView(final Context context, LayoutInflater inflater,
			View convertView) {
		// A new view is inflated on every call instead of reusing convertView. shareButton keeps
		// only the button of the latest view.
		View view = inflater.inflate(R.layout.itemview_header, null);
		
		TextView text = (TextView) view
				.findViewById(R.id.headerTitleTextView);
		text.setText(title);
		
		shareButton = (ImageView)view.findViewById(R.id.shareheaderimage);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener receives the header's title string itself.
                mListener.sendIntentForDate(title);
            }
        });

        // consume touches so the header does not react like a list item
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

		return view;
	}

}
