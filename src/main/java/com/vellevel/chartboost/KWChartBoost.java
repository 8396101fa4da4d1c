package com.vellevel.chartboost;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWMessageHandler;

/**
 * Static wrapper around the Chartboost SDK. The public show and cache calls only post messages;
 * the SDK work runs later in the matching handler, on whichever thread KWGameBox delivers its
 * messages.
 */
public class KWChartBoost
{
	/**
	 * Set to true only at the end of initHandler. Until then the show and cache handlers and the
	 * More Apps calls do nothing.
	 */
	static boolean mInited = false;
	
    /**
     * Shared delegate installed by initHandler. It only logs, and allows every interstitial and
     * rewarded video request and display. The More Apps display is the one exception.
     */
    private static ChartboostDelegate chartboostDelegate 		= 
            new ChartboostDelegate()
            {
                private final String TAG = "KWCharBoost";
                /**
                 * Called before requesting an interstitial via the Chartboost API.
                 * @param location The name of the location to get an interstitial.
                 * @return boolean Whether or not to allow the interstitial to
                 * be requested from the Chartboost API. Default is true.
                 */
                @Override
                public boolean shouldRequestInterstitial(String location) 
                {
                    Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location +"'?");
                    return true;
                }
            
                /**
                 * Called before an interstitial will be displayed on the screen.
                 * @param location The name of the location to show an interstitial.
                 * @return boolean Whether or not to allow the interstitial to be
                 * displayed by the Chartboost API. Default is true.
                 */
                @Override
                public boolean shouldDisplayInterstitial(String location) 
                {
                    Log.i(TAG, "SHOULD DISPLAY INSTERSTITIAL '" + location +"'?");
                    return true;
                }
            
                /**
                 * Called after an interstitial has been displayed on the screen.
                 * @param location The name of the location to show an interstitial.
                 */
                @Override
                public void didDisplayInterstitial(String location) {
                    Log.i(TAG, "DID DISPLAY INTERSTITIAL");
                }
            
                /**
                 * Called after an interstitial has been cached.  
                 * @param location The name of the location to show an interstitial.
                 */
                @Override
                public void didCacheInterstitial(String location) {
                    Log.i(TAG, "DID CACHE INTERSTITIAL");                
                }
            
                /**
                 * Called after an interstitial has attempted to load but failed.
                 * @param location The name of the location to show an interstitial.
                 * @param error The reason for the error defined via a CBImpressionError.
                 */
                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    Log.i(TAG, "DID FAILED TO LOAD INTERSTITIAL '" + location +"'");
                }
            
                /**
                 * Called after a user has clicked on the display of the interstitial.
                 * @param location The name of the location to show an interstitial.
                 */
                @Override
                public void didClickInterstitial(String location) {
                    Log.i(TAG, "DID CLICK INTERSTITIAL");
                }
            
                /**
                 * Called after an interstitial has been closed.
                 * @param location The name of the location to show an interstitial.
                 */
                @Override
                public void didCloseInterstitial(String location) {
                    Log.i(TAG, "DID CLOSE INTERSTITIAL");
                }
            
                /**
                 * Called after an interstitial has been dismissed.
                 * @param location The name of the location to show an interstitial.
                 */
                @Override
                public void didDismissInterstitial(String location) {
                    Log.i(TAG, "DID DISMISS INTERSTITIAL");
                }
            
                @Override
                /**
                 * Called before the More Apps page to be shown.
                 *
                 * @param location The current default location set by the user.
                 * @return boolean Whether or not to allow the More Apps page be to requested
                 * from the Chartboost API.
                 *
                 */
                public boolean shouldRequestMoreApps(String location)
                {
                    Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location == null ? "null" : location));
                    return true;
                }
            
                /*
                 * Called before the More Apps page will be displayed on the screen.
                 * Always refuses to display it.
                 *
                 * @param location The current default location set by the user.
                 */
                @Override
                public boolean shouldDisplayMoreApps(String location)
                {
                    // Returning false vetoes every More Apps display, so showMoreApps requests the
                    // page but it is not shown.
                    return false;
                }
            
                /*
                 * Called after the user clicked inside the More Apps view to leave the app.
                 *
                 * @param location The current default location set by the user
                 */
                @Override
                public void didClickMoreApps(String location)
                {
                }
            
                /*
                 * Called after the More Apps page has begun displaying.
                 */
                @Override
                public void didDisplayMoreApps(String location)
                {
                }
            
                /*
                 * called after the More Apps page has been dismissed by the user and your
                 * Activity has resumed running
                 */
                @Override
                public void didDismissMoreApps(String location)
                {
                    Log.i(TAG, "DID DISMISS MORE APPS");
                }
            
                /*
                 * Called after the More Apps page has been closed.
                 */
                @Override
                public void didCloseMoreApps(String location)
                {
                }
            
                /**
                 * Called after the More Apps page has been fetched and cached.
                 */
                @Override
                public void didCacheMoreApps(String location)
                {
                    Log.i(TAG, "DID CACHE MORE APPS");
                }
                
                /*
                 * Called after the More Apps page has attempted to load but failed.
                 */
                @Override
                public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
                {
                }
                
                @Override
            	   /**
            	    * Called before a rewarded video will be displayed on screen.
            	    * @param location The name of the location to show the rewarded video.
            	    * @return boolean Whether or not to allow the rewarded video to be
            	    * displayed by the Chartboost API. Default is true.
            	    */
            	   public boolean shouldDisplayRewardedVideo(String location) {
            	       Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
            	       return true;
            	   }
            	
            	   /**
            	    * Called after a rewarded video has been loaded from the Chartboost API
            	    * servers and cached locally.
            	    * @param location The name of the location to show the rewarded video.
            	    */
            	   public void didCacheRewardedVideo(String location) {
            	       Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
            	   }
            	
            	   /**
            	    * Called after a rewarded video has attempted to load from the Chartboost API
            	    * servers but failed.
            	    * @param location The location for the Chartboost impression type.
            	    * @param error The reason for the error defined via a CBImpressionError.
            	    */
            	   public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            	       Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location == null ? "null" : location), error.name()));
            	   }
            	
            	   /**
            	    * Called after a rewarded video has been dismissed.
            	    * @param location The name of the location to show the rewarded video.
            	    */
            	   public void didDismissRewardedVideo(String location) {
            	       Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
            	   }
            	
            	   /**
            	    * Called after a rewarded video has been closed.
            	    * @param location The name of the location to show the rewarded video.
            	    */
            	   public void didCloseRewardedVideo(String location) {
            	       Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location == null ? "null" : location)));
            	   }
            	
            	   /**
            	    * Called after a rewarded video has been clicked.
            	    * @param location The name of the location to show the rewarded video.
            	    */
            	   public void didClickRewardedVideo(String location) {
            	       Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
            	   }
            	
            	   /**
                    * Called after a rewarded video has been viewed completely
                    * and user is eligible for reward.
                    * @param location The name of the location to show the rewarded video.
                    * @param reward The reward quantity that will be added to user's currency balance.
             */
            	   public void didCompleteRewardedVideo(String location, int reward) {
            	       Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location == null ? "null" : location), reward));
            	   }
            	
            	   /**
            	    * Called after a rewarded video has been displayed on the screen.
            	    * @param location The name of the location to show the rewarded video.
            	    */
            	   public void didDisplayRewardedVideo(String location) {
            	       Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
            	   }
            	
            	   /**
                    * Called if a click is recorded but server-to-server
                    * callback was not completed to verify miscreant clicks
                    * @param uri The URI of the click.
                    * @param error The reason for the error defined via a CBClickError.
                    */
            	   public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            	       Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri == null ? "null" : uri) + ", error: " + error.name());
            	   }
            };   
               
	/**
	 * Each call registers three new handlers and overwrites the stored message IDs. Call it before
	 * any show or cache request, or those messages carry an ID of zero.
	 */
	public static void init(String strAppID, String strSecretKey)
    {
		Log.i("KWChartBoost", "init.......");
           	            
		msgID_Init = KWGameBox.registerMessageHandler(new KWMessageHandler() {            
			@Override
			public void handleMessage(Message msg) {
			   initHandler(msg);
			         
			}
		});
		
		msgID_Cache = KWGameBox.registerMessageHandler(new KWMessageHandler() {            
			@Override
			public void handleMessage(Message msg) {
				cacheHandler(msg);
			         
			}
		});
		
		msgID_Show = KWGameBox.registerMessageHandler(new KWMessageHandler() {            
			@Override
			public void handleMessage(Message msg) {
				showHandler(msg);
			         
			}
		});
		
		//Send init message with app id and secret
		// The bundle keys "appid" and "secret" must match the keys initHandler reads back.
		Message msg = new Message();
		msg.what = msgID_Init;
		Bundle obj = new Bundle();
		obj.putString("appid", strAppID);
		obj.putString("secret", strSecretKey);
		msg.obj = obj;
		KWGameBox.instance.sendKWMessage(msg);
		
		//Wait briefly for the init handler to run
		int initTimeOut = 0;
		// Polls at most 3 times at 100 ms, so init blocks for up to about 300 ms. It returns
		// whether or not the handler has run. Show and cache messages handled before mInited is
		// set are dropped.
		while (initTimeOut < 3)
		{
			if(!mInited)
			{
				try 
				{
					// An interrupt only ends this one sleep early. The loop still counts that
					// pass.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
			}
			initTimeOut++;
		}
    }
	/**
	 * Starts the SDK with the IDs from the init bundle, then runs the SDK's onCreate and onStart
	 * against KWGameBox.instance. A missing key reaches startWithAppId as null.
	 */
	public static void initHandler(Message msg) 
	{
    	Log.i("KWChartBoost", "initHandler.......");
    	
		Bundle para = (Bundle)msg.obj;
		String strAppID = para.getString("appid");
        String strSecret = para.getString("secret");

        Chartboost.startWithAppId(KWGameBox.instance, strAppID, strSecret);
        Chartboost.setDelegate(chartboostDelegate);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.onCreate(KWGameBox.instance);
		
		Chartboost.onStart(KWGameBox.instance);
		
		// Set last, so the show and cache paths see true only after every SDK call above has
		// returned.
		mInited = true;
    }
	/**
	 * Zero until init registers the show handler.
	 */
	static int msgID_Show = 0 ; 
	/**
	 * Posts the request instead of calling the SDK here. Whether anything appears is decided in
	 * showHandler.
	 */
	public static void showInterstitial(String strLocation)
	{
		Message msg = new Message();
		msg.what = msgID_Show;
		Bundle obj = new Bundle();
		obj.putString("strLocation", strLocation);
		msg.obj = obj;
		KWGameBox.instance.sendKWMessage(msg);  
		
	}
	
	public static void showHandler(Message msg) 
	{
    	Log.i("KWChartBoost", "showHandler.......");
    	if (mInited)
		{	
			String strLocation = ((Bundle)msg.obj).getString("strLocation");
			// A null or empty location becomes "Default". For example, showInterstitial("") and
			// showInterstitial("Default") act on the same location.
			if( strLocation == null || strLocation.equals(""))
				strLocation = "Default";
			// Nothing is shown if the location is not yet cached; it is cached instead. The first
			// request for a location therefore only loads it, and a later request shows it.
			if(Chartboost.hasInterstitial(strLocation))
		  	{
		  		Chartboost.showInterstitial(strLocation);
		  	}
		  	else
		  	{
		  		Chartboost.cacheInterstitial(strLocation);
		  	}
		}
    }
	static int msgID_Init = 0 ; 
	static int msgID_Cache = 0 ; 
	/**
	 * Posts a cache request that cacheHandler applies once init is done. A null or empty location
	 * is mapped to "Default" there.
	 */
	public static void cacheInterstitial(String strLocation)
	{
		Message msg = new Message();
		msg.what = msgID_Cache;
		Bundle obj = new Bundle();
		obj.putString("strLocation", strLocation);
		msg.obj = obj;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	public static void cacheHandler(Message msg)
	{
		Log.i("KWChartBoost", "cacheHandler.......");
		if( mInited)
		{
			String strLocation = ((Bundle)msg.obj).getString("strLocation");
			if( strLocation == null || strLocation.equals(""))
				strLocation = "Default";
			Chartboost.cacheInterstitial	(strLocation);		
		}
	}
	
	/**
	 * Calls the SDK directly on the caller's thread, without the mInited check. The location is
	 * passed as given, so null or empty is not mapped to "Default" here.
	 */
	public static boolean hasInterstitial(String strLocation)
	{
		return Chartboost.hasInterstitial(strLocation);
	}
	/**
	 * Runs on the caller's thread, not through a message. It always uses the "Default" location
	 * and is skipped before init.
	 */
	public static void showMoreApps()
	{
		if (mInited)
		{	
			Chartboost.showMoreApps("Default");
		}
	}
	
	/**
	 * Runs on the caller's thread and always uses the "Default" location. Before init it does
	 * nothing.
	 */
	public static void cacheMoreApps()
	{
		if (mInited)
		{	
			Chartboost.cacheMoreApps("Default");
		}
	}
}
