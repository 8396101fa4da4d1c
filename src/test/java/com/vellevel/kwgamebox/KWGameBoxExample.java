/*
 * Walks through the plug-ins once, in the order the game's native code calls them, and prints the
 * results instead of checking them. step drains the main looper before it prints its marker, so
 * each call's log lines and native results appear above the line that names that call.
 */
package com.vellevel.kwgamebox;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.os.Looper;

import com.vellevel.chartboost.KWChartBoost;
import com.vellevel.googleplayiab.KWGooglePlayIAB;

/**
 * Does the game's part: starts KWGameBox and calls the plug-ins as the game's native code does,
 * printing the plug-ins' log and each result that reaches the native side.
 * Run it with: mvn -B -q test -Dtest=KWGameBoxExample
 */
@RunWith(RobolectricTestRunner.class)
public class KWGameBoxExample
{
	static void step(String call)
	{
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("-- " + call);
	}

	@Test
	public void run()
	{
		KWGameBox game = Robolectric.buildActivity(KWGameBox.class).setup().get();
		// Prints each log line as soon as it is logged.
		ShadowLog.stream = System.out;

		KWChartBoost.init("example-app-id", "example-app-signature");
		step("KWChartBoost.init done");
		KWChartBoost.cacheInterstitial("MainMenu");
		step("KWChartBoost.cacheInterstitial(\"MainMenu\") done");
		System.out.println("-- KWChartBoost.hasInterstitial(\"MainMenu\") = " + KWChartBoost.hasInterstitial("MainMenu"));
		KWChartBoost.showInterstitial("MainMenu");
		step("KWChartBoost.showInterstitial(\"MainMenu\") done");
		// Empty maps to Default, which is not cached yet, so this call only caches it.
		KWChartBoost.showInterstitial("");
		step("KWChartBoost.showInterstitial(\"\") done");
		// More apps is requested and cached, but never displayed.
		KWChartBoost.showMoreApps();
		step("KWChartBoost.showMoreApps() done");
		KWChartBoost.cacheMoreApps();
		step("KWChartBoost.cacheMoreApps() done");

		KWGooglePlayIAB.init("example-public-key",
				"{\"ProductNumber\":2,\"ProductId0\":\"coins\",\"ProductConsumable0\":true,"
				+ "\"ProductId1\":\"noads\",\"ProductConsumable1\":false}");
		step("KWGooglePlayIAB.init done");
		KWGooglePlayIAB.purchaseProduct("coins");
		step("KWGooglePlayIAB.purchaseProduct(\"coins\"): the store's purchase screen is open");
		// A cancel with no data, which is expected to reach the native side as an empty product ID
		// with PurchaseFailed.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		step("the user backed out of the purchase screen");
	}
}
