/*
 * Wraps an ad-rotation banner so it can be placed at a pixel offset over an activity's existing
 * content and faded in or out. The constructor caps the banner at 320x52 scaled by screen density.
 * It nests the banner in a full-screen RelativeLayout whose top-left padding sets its position,
 * then adds that layer to the activity window. setVisible and setPosition only record state and
 * post message codes 0, 4 or 7 to a handler, which applies the view changes. m_isVisible and
 * m_position are shared between those callers and the handler.
 */
package com.alvolia.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlLayoutEx extends AdWhirlLayout
{
	/**
	 * Built without a Looper argument, so messages run on the thread that constructed this object;
	 * the codes match those sent by setVisible and setPosition.
	 */
	private final Handler m_handler = new Handler()
	{
        public void handleMessage(final Message msg)
		{
            switch (msg.what)
			{
                case 0 /*Show*/:
					// The flag check turns repeated show requests into no-ops, so the fade runs
					// only on a hidden-to-shown change.
					if (!m_isVisible)
					{
						m_adWhirlLayout.setVisibility(View.VISIBLE);
						
						final AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1); 

						fadeInAnimation.setDuration(400); 
						// Fill-after keeps the final alpha once the 400 ms animation ends instead
						// of reverting to the start value.
						fadeInAnimation.setFillAfter(true); 
						fadeInAnimation.setInterpolator(new AccelerateInterpolator());
						
						m_adWhirlLayout.startAnimation(fadeInAnimation);
						
						m_isVisible = true;
					}
	                break;
	
	            case 4 /*Hide*/:
					if (m_isVisible)
					{						
	                	m_adWhirlLayout.setVisibility(View.INVISIBLE);
						
						final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0); 
						
						fadeOutAnimation.setDuration(400); 
						fadeOutAnimation.setFillAfter(true); 
						fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
						
						m_adWhirlLayout.startAnimation(fadeOutAnimation);
						
						m_isVisible = false;
					}
	                break;
				
				case 7 /*SetPosition*/:
					// m_position is read when the message is handled, so if several setPosition
					// calls are queued, each applies the latest coordinates.
					m_bannerLayout.setPadding(m_position.x, m_position.y, 0, 0);
					break;
	        }
		}
	};
	
	protected RelativeLayout m_bannerLayout;
	
	/**
	 * Alias of this, so the handler and setters address the banner view itself.
	 */
	protected AdWhirlLayout m_adWhirlLayout = this;
	protected Point         m_position;
	/**
	 * Holds the cap as given, before density scaling; getMaxWidth and getMaxHeight scale it on
	 * request.
	 */
	protected Point         m_maxSize;
	
	protected float         m_sizeDensity;	
	protected boolean       m_isVisible = true;

	
    public AdWhirlLayoutEx(final Activity context, final String keyAdWhirl, final int posX, final int posY)
	{
        super(context, keyAdWhirl);

		m_position = new Point(posX, posY);
	
		final int defaultWidth   = 320;
		final int defaultHeight  = 52;
		
		final DisplayMetrics displayMetrics = super.getResources().getDisplayMetrics();
		
		m_sizeDensity = displayMetrics.density;		
		m_maxSize = new Point(defaultWidth, defaultHeight);
			
		// Truncating casts to pixels: at density 1.5 the cap becomes 480x78.
		final int maxWidth  = (int)(defaultWidth*m_sizeDensity);
		final int maxHeight = (int)(defaultHeight*m_sizeDensity);
        
		m_adWhirlLayout.setMaxWidth(maxWidth);
		m_adWhirlLayout.setMaxHeight(maxHeight);
		
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        
        final int screenWidth  = wm.getDefaultDisplay().getWidth();
        final int screenHeight = wm.getDefaultDisplay().getHeight();
        
        m_bannerLayout = new RelativeLayout(context);
        // The container fills the screen, so its left and top padding alone decide where the
        // banner sits.
        m_bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        m_bannerLayout.setPadding(m_position.x, m_position.y, 0, 0);
        m_bannerLayout.addView(m_adWhirlLayout);

		context.getWindow().addContentView(m_bannerLayout, new ViewGroup.LayoutParams(screenWidth, screenHeight));
    }
    
	@Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
	{
		// intercept all touches while the banner is hidden
		return m_isVisible ? super.onInterceptTouchEvent(event) : true;
    }

	public void setVisible(final boolean isVisible)
	{
		// 0 asks the handler to show and 4 to hide; the handler acts only on codes 0, 4 and 7.
		final int message = isVisible ? 0 : 4;
		m_handler.sendEmptyMessage(message);
	}
	
	public void setPosition(final int posX, final int posY)
	{
		// The point changes immediately, but the padding moves only when the handler processes
		// message 7.
		m_position.set(posX, posY);
		m_handler.sendEmptyMessage(7);
	}
	
	public void setMaxSize(int width, int height, final boolean withScreenDensity)
	{
		// A width or height below 1 is rejected and the previous cap is kept.
		if (width >= 1 && height >= 1)
		{
			// Stored before any scaling, so getMaxWidth(true) multiplies these values by density.
			m_maxSize.set(width, height);
			
			if (withScreenDensity)
			{
				width = (int)(width*m_sizeDensity);
				height = (int)(height*m_sizeDensity);
			}
		
	        m_adWhirlLayout.setMaxWidth(width);
			m_adWhirlLayout.setMaxHeight(height);
		}
		else
		{
			Log.w("AdWhirlLayoutEx", "Invalid banner size: " + width + "x" + height);
		}
	}
	
	public int getMaxWidth(final boolean withScreenDensity)
	{
		// Truncates after scaling: 320 at density 1.33 gives 425.
		return withScreenDensity ? (int)(m_maxSize.x*m_sizeDensity) : m_maxSize.x;
	}
	
	public int getMaxHeight(final boolean withScreenDensity)
	{
		return withScreenDensity ? (int)(m_maxSize.y*m_sizeDensity) : m_maxSize.y;
	}
	
	public boolean isVisible()
	{
		return m_isVisible;
	}	
}
