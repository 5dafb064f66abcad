/*
 * Draws a six-bar signal-strength meter and maps an RSSI reading in dBm onto the number of filled
 * bars. setRSSI and setActiveCell only store the count, so callers must invalidate the view, or
 * post it as a Runnable, to redraw it.
 */
package com.fh.fishhawk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class FHRadioView extends View implements Runnable
{
	/**
	 * The RSSI window mapped onto the bars: -96 gives no filled bars and -40 gives all six.
	 */
	static final int FHRSSILowerRange = -96;
	static final int FHRSSIUpperRange = -40;
	static final int FHRSSIResetValue = 16;
	
	private int radioBar;

	public FHRadioView(Context context) 
	{
		super(context);
		radioBar = 0;
	}
	
	public FHRadioView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		radioBar = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		int measuredWidth = getWidth();
		int measuredHeight = getHeight();
				
		// Display density is truncated to an int, so a density of 1.5 scales like 1.
		int densityDPI = (int)getResources().getDisplayMetrics().density;
		Log.d("density", String.format("density %d", densityDPI));
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.whiteColor));
		
		canvas.drawPaint(paint);
	
		paint.setColor(getResources().getColor(R.color.blueColor));	
		// Once a bar index reaches radioBar the paint turns gray and stays gray for the rest; bar
		// i spans units i*6 to i*6+4 and is 3i+4 units tall, giving heights 4, 7, 10, 13, 16 and
		// 19.
		for(int i = 0 ; i < 6 ; i++)
		{
			if(i >= radioBar)
			{
				/* make the inactive bars light gray */
				paint.setColor(getResources().getColor(R.color.light_gray_color));
			}
			int l = i * 6;
			
			/* bars grow taller from left to right, anchored at the bottom */
			int t = measuredHeight - (i * 3 + 4) * densityDPI;
			
			int r = l + 4;
			canvas.drawRect(l * densityDPI, t, r * densityDPI, measuredHeight, paint); 
		}
	}

	public void setRSSI(int rssi)
	{	
		int rssiRange = FHRSSIUpperRange - FHRSSILowerRange;
		
		/* adjust to find our radio bars */
		rssi -=  FHRSSILowerRange;
		
		float factor = 1.0f / rssiRange;
		float percent = factor * rssi;

		// Example: -68 dBm gives (-68 + 96) / 56 = 0.5, times 6 is 3 bars; -30 gives about 7.07,
		// ceiling 8, still drawn as six blue bars; -110 gives -1.5, ceiling -1, so every bar is
		// gray.
		int newRadioBar = (int)Math.ceil(percent * 6.0f);
			
		/* check and see if we have a new RSSI bar */
		if(radioBar != newRadioBar)
		{
			radioBar = newRadioBar;
		}
	}
	
	public void setActiveCell(int radio)
	{
		if(radioBar != radio)
		{
			radioBar = radio;
		}
	}
	
	@Override
	public void run() 
	{
		this.invalidate();
	}
}
