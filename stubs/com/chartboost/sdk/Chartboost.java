// Stand-in for the Chartboost SDK: it shows no ad and fetches nothing, but caches and shows as
// the SDK does, asking and telling the delegate.
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost
{
	private static final String TAG = "Chartboost";
	private static boolean started = false;
	private static ChartboostDelegate delegate = new ChartboostDelegate() {};
	private static final Set<String> cachedInterstitials = new HashSet<String>();

	/**
	 * Ignores the activity and only marks the stub as started and logs, whereas the real SDK
	 * begins its session with that activity.
	 */
	public static void startWithAppId(Activity activity, String id, String signature)
	{
		started = true;
		Log.i(TAG, "startWithAppId: " + id + ", " + signature);
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate)
	{
		delegate = chartboostDelegate;
	}

	public static void setLoggingLevel(CBLogging.Level level)
	{
		Log.i(TAG, "setLoggingLevel: " + level);
	}

	public static void onCreate(Activity activity)
	{
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity)
	{
		Log.i(TAG, "onStart");
	}

	public static void cacheInterstitial(String location)
	{
		if (started && delegate.shouldRequestInterstitial(location))
		{
			cachedInterstitials.add(location);
			delegate.didCacheInterstitial(location);
		}
	}

	public static boolean hasInterstitial(String location)
	{
		return cachedInterstitials.contains(location);
	}

	public static void showInterstitial(String location)
	{
		if (hasInterstitial(location) && delegate.shouldDisplayInterstitial(location))
		{
			cachedInterstitials.remove(location);
			Log.i(TAG, "display interstitial: " + location);
			delegate.didDisplayInterstitial(location);
		}
	}

	public static void cacheMoreApps(String location)
	{
		if (started && delegate.shouldRequestMoreApps(location))
			delegate.didCacheMoreApps(location);
	}

	public static void showMoreApps(String location)
	{
		if (started && delegate.shouldRequestMoreApps(location))
		{
			delegate.didCacheMoreApps(location);
			if (delegate.shouldDisplayMoreApps(location))
			{
				Log.i(TAG, "display More Apps: " + location);
				delegate.didDisplayMoreApps(location);
			}
		}
	}
}
