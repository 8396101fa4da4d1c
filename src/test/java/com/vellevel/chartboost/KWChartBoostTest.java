/*
 * Checks KWChartBoost against the Chartboost stub through hasInterstitial and the lines logged
 * under the tags KWCharBoost and Chartboost. Work queued on the main looper takes effect only when
 * runMainLooper runs. The plug-in's mInited flag and the stub's cache are static and outlive a
 * test, so a test that caches Default shows it again before it ends.
 */
package com.vellevel.chartboost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import com.vellevel.kwgamebox.KWGameBox;

@RunWith(RobolectricTestRunner.class)
public class KWChartBoostTest
{
	@Before
	public void startGame()
	{
		Robolectric.buildActivity(KWGameBox.class).setup();
	}

	static void runMainLooper()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the tag logged since the last clear, in order. */
	static List<String> log(String tag)
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	static void initChartBoost()
	{
		KWChartBoost.init("app-id", "app-secret");
		runMainLooper();
		// Clears the start-up lines, so a test's log checks see only its own calls.
		ShadowLog.clear();
	}

	@Test
	public void initStartsTheSdkOnTheMainThreadAndDropsEarlierRequests()
	{
		// mInited stays true after an earlier test, so it is reset here to start from before init.
		KWChartBoost.mInited = false;
		KWChartBoost.cacheInterstitial("EarlyLocation");
		KWChartBoost.init("app-id", "app-secret");
		// init has only queued its work, so the flag is still false until the looper runs.
		assertFalse(KWChartBoost.mInited);
		runMainLooper();

		assertTrue(KWChartBoost.mInited);
		assertTrue(log("Chartboost").contains("startWithAppId: app-id, app-secret"));
		// The request made before init was dropped, not held for later.
		assertFalse(KWChartBoost.hasInterstitial("EarlyLocation"));
		ShadowLog.clear();
		KWChartBoost.cacheInterstitial("AfterInit");
		runMainLooper();
		assertEquals(asList("SHOULD REQUEST INSTERSTITIAL 'AfterInit'?", "DID CACHE INTERSTITIAL"), log("KWCharBoost"));
	}

	@Test
	public void showInterstitialCachesFirstThenShowsWithEmptyAndNullAsDefault()
	{
		initChartBoost();
		// Level1 is not cached yet, so the first show only caches it; the second call displays it,
		// and the stub removes it from the cache.
		KWChartBoost.showInterstitial("Level1");
		runMainLooper();
		assertTrue(KWChartBoost.hasInterstitial("Level1"));
		KWChartBoost.showInterstitial("Level1");
		runMainLooper();
		assertFalse(KWChartBoost.hasInterstitial("Level1"));
		assertEquals(asList("SHOULD REQUEST INSTERSTITIAL 'Level1'?", "DID CACHE INTERSTITIAL",
				"SHOULD DISPLAY INSTERSTITIAL 'Level1'?", "DID DISPLAY INTERSTITIAL"), log("KWCharBoost"));

		// Empty and null both map to Default: "" finds Default uncached and caches it, and null
		// then displays it.
		KWChartBoost.showInterstitial("");
		runMainLooper();
		assertTrue(KWChartBoost.hasInterstitial("Default"));
		KWChartBoost.showInterstitial(null);
		runMainLooper();
		assertFalse(KWChartBoost.hasInterstitial("Default"));
		assertTrue(log("Chartboost").contains("display interstitial: Default"));
	}

	@Test
	public void cacheInterstitialCachesTheLocationWithEmptyAsDefault()
	{
		initChartBoost();
		KWChartBoost.cacheInterstitial("Level2");
		KWChartBoost.cacheInterstitial("");
		runMainLooper();
		assertTrue(KWChartBoost.hasInterstitial("Level2"));
		assertTrue(KWChartBoost.hasInterstitial("Default"));
		assertTrue(log("Chartboost").isEmpty());
		KWChartBoost.showInterstitial("Default");
		runMainLooper();
	}

	@Test
	public void hasInterstitialAsksForTheLocationAsGiven()
	{
		initChartBoost();
		KWChartBoost.cacheInterstitial("Default");
		runMainLooper();
		assertTrue(KWChartBoost.hasInterstitial("Default"));
		// Unlike cache and show, hasInterstitial does not map an empty location to Default.
		assertFalse(KWChartBoost.hasInterstitial(""));
		KWChartBoost.showInterstitial("Default");
		runMainLooper();
	}

	@Test
	public void moreAppsIsRequestedAndCachedButNeverDisplayedAndNothingBeforeInit()
	{
		KWChartBoost.mInited = false;
		KWChartBoost.showMoreApps();
		KWChartBoost.cacheMoreApps();
		assertTrue(log("KWCharBoost").isEmpty());

		initChartBoost();
		KWChartBoost.showMoreApps();
		KWChartBoost.cacheMoreApps();
		// Both calls log for the location Default at once, without running the main looper.
		assertEquals(asList("SHOULD REQUEST MORE APPS: Default", "DID CACHE MORE APPS",
				"SHOULD REQUEST MORE APPS: Default", "DID CACHE MORE APPS"), log("KWCharBoost"));
		// The stub logs this line only when shouldDisplayMoreApps returns true, so its absence
		// means the delegate refused each display.
		assertFalse(log("Chartboost").contains("display More Apps: Default"));
	}
}
