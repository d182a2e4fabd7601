/*
 * Hosts a Unity game activity and adds two banner-ad paths on top of it, one through AdWhirl
 * rotation and one through Tapjoy. At creation it also caches the locale country, the local part
 * of the first Google account name and the installer package for callers to read. AdWhirl and
 * Tapjoy are set up only when adWhirlInit and tapJoyInit are called. After that, a Handler built
 * in tapJoyInit receives result and control messages and posts work that shows, hides or removes
 * banners. A full-screen BannerLayout is added over the window for standalone Tapjoy banners.
 */
package com.alvolia.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdSize;
import com.unity3d.player.UnityPlayerActivity;

import java.util.LinkedList;
import java.util.List;

public class Invoker extends UnityPlayerActivity implements AdWhirlLayout.AdWhirlInterface
{
	 /**
	  * Set in onCreate and null before it; gives static access to the running activity.
	  */
	 private static Invoker sInvoker = null;
	 
	 public static Invoker getInvoker() 
	 {
		 return sInvoker;
	 }
	 
	 public Handler getHandler() {
		 return m_handler;
	 }

	 private String m_localeCountryCode = null;
	 private String m_userName = null;
	 private String m_installationSource = null;
	 private Handler m_handler;
	 
	private AdWhirlLayoutEx m_adWhirlLayout = null;
	  private String m_ADWHIRL_KEY;
	 private TapjoyConnectHandler m_tapjoyConnectHandler = null;
	 private String m_TAPJOY_APP_ID;
	 private String m_TAPJOY_APP_SECRET_KEY;

	
	private View m_tapjoyBannerView;
	private BannerLayout m_tapjoyBannerLayout;

	 /**
	  * The handler built in tapJoyInit switches on 6, 7, 11, 12 and 13 only; any other code
	  * reaches its default branch and does nothing.
	  */
	 public static final int MSG_SHOW_BANNER_ADWHIRL = 2;
	 public static final int MSG_HIDE_BANNER_ADWHIRL = 3;
	 public static final int MSG_TAPPJOY_BANNER_REQUEST_ADWHIRL_SUCCESS= 6;
	 public static final int MSG_TAPPJOY_BANNER_REQUEST_ADWHIRL_FAILED= 7;
	 public static final int MSG_TAPPJOY_BANNER_REQUEST_SUCCESS= 8;
	 public static final int MSG_TAPPJOY_BANNER_REQUEST_FAILED= 9;
	 public static final int MSG_SHOW_TAPPJOY_BANNER_IN_ADWHIRL= 10;
	 public static final int MSG_SHOW_CACHED_BANNER_TAPJOY= 11;
	 public static final int MSG_REMOVE_BANNER_TAPJOY = 12;
	 public static final int MSG_HIDE_BANNER_TAPJOY = 13;
	    


     @Override
     public void onCreate(Bundle savedInstanceState) 
     {
         super.onCreate(savedInstanceState);
         sInvoker = this;
         

         // getISO3Country yields a three-letter code, so a country such as Germany gives "DEU"
         // rather than "DE".
         m_localeCountryCode = getApplicationContext().getResources().getConfiguration().locale.getISO3Country();
         m_userName = findUserName(); // local part of the first google account name
         m_installationSource = findInstallationSource();
         m_handler = new Handler();
         
     }

 	private String findUserName() {
		 String name = null;
		// get first available google account
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();
 
		for (Account account : accounts) {
		  // TODO: Check possibleEmail against an email regex or treat
		  // account.name as an email address only for certain account.type values.
		  possibleEmails.add(account.name);
		}
 
		// Only the first Google account is used, so the result depends on the account order
		// AccountManager returns; with no accounts the method returns null.
		if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
		    // The name is cut at the first "@", so "name@host" yields "name"; a name without "@"
		    // is returned whole.
		    String[] parts = possibleEmails.get(0).split("@");
		    if (parts.length>0 && parts[0] != null)
		        name = parts[0];
		}
		return name;
	}
		
	/**
	 * Returns true when any Google account's part before "@" equals strName exactly. The
	 * comparison is case-sensitive, and a null strName never matches.
	 */
	public boolean hasAccountName(String strName) 
	{
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();
  
		for (Account account : accounts) {
		  // TODO: Check possibleEmail against an email regex or treat
		  // account.name as an email address only for certain account.type values.
		  possibleEmails.add(account.name);
		}
 
		if (!possibleEmails.isEmpty()) 
		{
			for (int i =0; i< possibleEmails.size(); i++)
			{
				if ( possibleEmails.get(i) != null) 
				{
				    String[] parts = possibleEmails.get(i).split("@");
				    if (parts.length>0 && parts[0] != null)
				    
				    {
				       if ( parts[0].equals( strName))
				       {
				    	   return true;
				       }
				    }
				}
			}
		}
		return false;
	}
	 
 	
 	private String findInstallationSource()
	{
		PackageManager pm=this.getApplicationContext().getPackageManager();
	    // The installer is null when the system has no record of one, for example for a sideloaded
	    // app.
	    String src=pm.getInstallerPackageName(this.getApplicationContext().getPackageName());
	    // Mapping null to "" means getInstallationSource never returns null after onCreate.
	    if(src==null)
	        src="";
	    return src;
	}
	
    public String getUserName() 
    {
		return m_userName;
	}
    
    public String getLocaleCountryCode() 
    {
		return m_localeCountryCode;
	}
    
    public String getInstallationSource() 
    {
		return m_installationSource;
	}
    
    public float getDeviceDensity() 
    {
    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// This is the density scale factor, where 160 dpi is 1.0; a 240 dpi screen gives 1.5.
		return displayMetrics.density;
    }
    
    	@Override
    	public void adWhirlGeneric() 
    	{
    		Log.e("AdWhirl SDK", "In adWhirlGeneric()");
    	    //Implement AdWhirlInterface requirement to report custom events
    	}
    	
    	/**
    	 * Must run before tapjoyBanner or any AdWhirl-related message, because those paths call
    	 * rollover on m_adWhirlLayout.
    	 */
    	public void adWhirlInit(String strKey, int posX, int posY)
	{
		m_ADWHIRL_KEY = strKey;
		AdWhirlManager.setConfigExpireTimeout(300000);
	     AdWhirlTargeting.setTestMode(false);
	     m_adWhirlLayout = new AdWhirlLayoutEx(this, m_ADWHIRL_KEY, posX, posY);
	        //Set up the link back to our activity so ad callbacks can reach it
	        m_adWhirlLayout.setAdWhirlInterface(this);
	}
    	
	public 	AdWhirlLayoutEx	getAdWhirlLayout()
	{
		return m_adWhirlLayout;
	}
	
	 public TapjoyConnectHandler getTapjoyConnectHandler() {
		 return m_tapjoyConnectHandler;
	 }
	 
	 public void tapJoyInit(String tapjoyAppID, String tapjoySecretKey)
	{
		m_TAPJOY_APP_ID = tapjoyAppID;
		m_TAPJOY_APP_SECRET_KEY = tapjoySecretKey;
		// A no-argument Handler binds to the looper of the thread calling tapJoyInit, so the
		// handleMessage branches and the runnables they post all run on that thread.
		Handler	 handler = new Handler(){
			
			public void handleMessage (Message msg)
			{
				switch ( msg.what)
				{
					// Shows a banner in the standalone overlay layout rather than inside AdWhirl.
					case MSG_SHOW_CACHED_BANNER_TAPJOY:
						// post to UI thread if this happens
						post( mUpdateTapjoyBannerRunnable );
					
					break;
					case MSG_TAPPJOY_BANNER_REQUEST_ADWHIRL_SUCCESS:	 	
						// post to UI thread if this happens
						if (m_adWhirlLayout != null) {
							
							// The runnable is only queued here, so it runs after resetRollover and
							// the delayed rotation have been scheduled.
							post( mUpdateTapjoyBannerInAdWhirlRunnable );
							
							Log.i("AlvoLia_Invoker", "Tapjoy banner request success. Will rotate to banner.");
							m_adWhirlLayout.adWhirlManager.resetRollover();
							m_adWhirlLayout.rotateThreadedDelayed();
						}
					break;
					case MSG_TAPPJOY_BANNER_REQUEST_ADWHIRL_FAILED:
						if (m_adWhirlLayout != null) 
						{
							Log.w("AlvoLia_Invoker", "Tapjoy banner request failed. Rollover to next Ad.");
							// Lets AdWhirl move on to its next ad network when Tapjoy cannot
							// supply a banner.
							m_adWhirlLayout.rollover();
						}
					break;
					case MSG_REMOVE_BANNER_TAPJOY:
					{
						// Clearing the field stops a later showTapjoyBannerInUI from trying to
						// remove a view that is already detached.
						if (m_tapjoyBannerView != null) {
							m_tapjoyBannerLayout.removeView(m_tapjoyBannerView);
							m_tapjoyBannerView = null;
						}
						// Clearing the flag makes BannerLayout intercept every touch, so none
						// reach its child views.
						m_tapjoyBannerLayout.setVisible(false);
						m_tapjoyBannerLayout.setVisibility(View.INVISIBLE);
					}
					break;
					case MSG_HIDE_BANNER_TAPJOY:
					{
						// fade the banner layout out, keeping its banner view
						if (m_tapjoyBannerLayout.isVisible()) {
							// The fade runs only when the layout was shown, and setFillAfter keeps
							// it at zero alpha once the animation ends. The banner view stays
							// attached, so the next show can replace it.
							m_tapjoyBannerLayout.setVisibility(View.INVISIBLE);
							AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
						    aa.setDuration(400);
						    aa.setFillAfter(true);
						    aa.setInterpolator(new AccelerateInterpolator());
							m_tapjoyBannerLayout.startAnimation(aa);
						}
						m_tapjoyBannerLayout.setVisible(false);
					}
					break;
					default:
						break;
				}
			}
		};
        // The layout code below relies on m_tapjoyBannerLayout, which exists only after this
        // method finishes; messages 12 and 13 would fail if they arrived before then.
        TapjoyConnect.requestTapjoyConnect(this, m_TAPJOY_APP_ID,  m_TAPJOY_APP_SECRET_KEY);        
        // Create connect handler
        m_tapjoyConnectHandler = new TapjoyConnectHandler(this, handler);
	    // Init video ad
	    m_tapjoyConnectHandler.initVideoAd();
	    
	    
	     // Set Banner Size
	    m_tapjoyConnectHandler.setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);

	    WindowManager wm =(WindowManager) this.getSystemService(WINDOW_SERVICE);
        
	    int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        m_tapjoyBannerLayout  = new BannerLayout(this);
        // The overlay spans the whole display; the banner's place inside it comes from padding set
        // in showTapjoyBannerInUI.
        m_tapjoyBannerLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
 	    
 	    // add tapjoyBannerLayout on top of the window's content
 	    
	    this.getWindow().addContentView(m_tapjoyBannerLayout, new ViewGroup.LayoutParams (width, height));

	    
	    
	}

	 /**
	  * Replaces any current banner with the handler's latest view, fading the overlay in from
	  * transparent if it was hidden. It then sizes the view to the handler's desired width and
	  * height and offsets it by the banner X and Y values as left and top padding.
	  */
	 private void showTapjoyBannerInUI()
	{
			/*
			 * Note: Make sure banner view is not Null.
			 */
			// If the view for another banner ad currently exists, remove it.
			if(m_tapjoyBannerView != null){
				m_tapjoyBannerLayout.removeView(m_tapjoyBannerView);
			}
	
			m_tapjoyBannerView = m_tapjoyConnectHandler.getBannerAdView();
	
			// The old view has already been removed at this point, so a null result leaves the
			// overlay empty with its visibility flag unchanged.
			if(m_tapjoyBannerView == null){
				Log.w("AlvoLia_Invoker", "tapjoyBannerView is null. Ignoring addView().");
				return;
			}
			
			if (!m_tapjoyBannerLayout.isVisible()) {
				m_tapjoyBannerLayout.setVisibility(View.VISIBLE);
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			    aa.setDuration(400);
			    aa.setFillAfter(true);
			    aa.setInterpolator(new AccelerateInterpolator());
				m_tapjoyBannerLayout.startAnimation(aa);
			}
			m_tapjoyBannerLayout.setVisible(true);
			
			ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(m_tapjoyConnectHandler.getBannerDesiredWidth(),
					m_tapjoyConnectHandler.getBannerDesiredHeight());
	
			m_tapjoyBannerView.setLayoutParams(viewParams);
			
			int _TapjoyBannerX = m_tapjoyConnectHandler.getBannerX();
			int _TapjoyBannerY = m_tapjoyConnectHandler.getBannerY();
			
			m_tapjoyBannerLayout.setPadding(_TapjoyBannerX, _TapjoyBannerY, 0, 0);
			m_tapjoyBannerLayout.addView(m_tapjoyBannerView);	
	
	}
	 
	 /**
	  * Does nothing unless AdWhirl was initialised. The previous banner is only set to GONE, not
	  * removed, because it was handed to AdWhirl inside its own wrapper.
	  */
	 private void showTapjoyBannerInAdWhirl()
	{
			/*
			 * Note: Make sure banner view is not Null.
			 */
			// If the view for another banner ad currently exists, hide it.
		 if ( m_adWhirlLayout != null ) {
			if(m_tapjoyBannerView != null){
				m_tapjoyBannerView.setVisibility(View.GONE);
			}
			
			m_tapjoyBannerView = m_tapjoyConnectHandler.getBannerAdView();
	
			if(m_tapjoyBannerView == null){
				Log.w("AlvoLia_Invoker", "tapjoyBannerView is null. Ignoring addView().");
				// Without a view AdWhirl is told to roll over, so the rotation does not stall on a
				// failed Tapjoy slot.
				m_adWhirlLayout.rollover();
				return;
			}
			
			ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
	
			m_tapjoyBannerView.setLayoutParams(viewParams);
			
			// A new RelativeLayout wrapper carries the X and Y offset as padding, since the banner
			// fills its parent.
			RelativeLayout layout = new RelativeLayout(this);
			int _TapjoyBannerX = m_tapjoyConnectHandler.getBannerX();
			int _TapjoyBannerY = m_tapjoyConnectHandler.getBannerY();
			layout.setPadding(_TapjoyBannerX, _TapjoyBannerY, 0, 0);
			layout.addView(m_tapjoyBannerView);	
			
			// AdWhirl shows the wrapper through its own ViewAdRunnable on its own handler rather
			// than on this activity's handler.
			m_adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(m_adWhirlLayout, layout));
		
		 }
		 
		 
	}
	
	/**
	 * Asks Tapjoy for a 320x50 display ad meant for AdWhirl; the result is expected back as
	 * message 6 or 7.
	 */
	public void tapjoyBanner()
	{
		if (m_tapjoyConnectHandler != null) {
			m_tapjoyConnectHandler.setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);
			m_tapjoyConnectHandler.getDisplayAdForAdWhirl();
		} else {
			Log.w("AlvoLia_Invoker", "Calling tapjoyBanner() - TapjoyConnectHandler was not initialized. Ignoring call.");
			// Here m_adWhirlLayout is used without a null check, so adWhirlInit must already have
			// run.
			m_adWhirlLayout.rollover();
		}
	}
	
    /**
     * These runnables are final fields, so each post reuses the same instance.
     */
    private final Runnable mUpdateTapjoyBannerRunnable = new Runnable() {
        public void run() {
        	showTapjoyBannerInUI();
        }
    };
    private final Runnable mUpdateTapjoyBannerInAdWhirlRunnable = new Runnable() {
        public void run() {
        	showTapjoyBannerInAdWhirl();
        }
    };
    
    // this class is used for handling touch detection when we need it on and off
    // useful when hiding tapjoyBannerLayout with view of Unity (makes it available for unity touch detection)
    private class BannerLayout extends LinearLayout {

    	/**
    	 * This flag tracks whether the banner is logically shown, apart from View visibility, and
    	 * it alone decides touch interception.
    	 */
    	boolean isVisible = false;

        BannerLayout (Context context) {
            super(context);
            

        }
        
        void setVisible (boolean enable) {
        	isVisible = enable;
        }
        
        boolean isVisible() {
        	return isVisible;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        	// When the flag is false, returning true claims the gesture for this layout, so the
        	// banner children never get it.
        	if ( isVisible) {
        		return super.onInterceptTouchEvent(motionevent);
        	} else {
        		// we toss all events then!
        		return true;
        	}
        }
    }

    
   
 }
