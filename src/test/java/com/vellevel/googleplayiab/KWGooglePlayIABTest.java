/*
 * Drives KWGooglePlayIAB through the billing stub, playing the store's purchase screen by
 * returning results through the game's activity, and reads each outcome from
 * ShadowKWGooglePlayIAB.responses. start builds a plug-in and runs its queued work; buy opens the
 * purchase screen and answers it with purchase data for that product.
 */
package com.vellevel.googleplayiab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vellevel.kwgamebox.KWGameBox;

/**
 * The store's record and KWGameBox's children outlive a test, so each test buys its own products.
 */
@RunWith(RobolectricTestRunner.class)
public class KWGooglePlayIABTest
{
	KWGameBox game;

	@Before
	public void startGame()
	{
		game = Robolectric.buildActivity(KWGameBox.class).setup().get();
		ShadowKWGooglePlayIAB.responses.clear();
	}

	/**
	 * products("coins", "noads") lists coins as consumable and noads as not.
	 */
	static String products(String consumable, String nonConsumable)
	{
		return "{\"ProductNumber\":2,\"ProductId0\":\"" + consumable + "\",\"ProductConsumable0\":true,"
				+ "\"ProductId1\":\"" + nonConsumable + "\",\"ProductConsumable1\":false}";
	}

	static KWGooglePlayIAB start(String productsInfo)
	{
		KWGooglePlayIAB iab = new KWGooglePlayIAB();
		iab.initInternal("app-key", productsInfo);
		shadowOf(Looper.getMainLooper()).idle();
		return iab;
	}

	/** Answers the store's purchase screen through the game's activity. */
	void answerStore(int resultCode, Intent data)
	{
		Intent purchaseScreen = shadowOf(game).getNextStartedActivityForResult().intent;
		// KWGameBox offers the result to its children, and the stub IabHelper takes it only when
		// the request code matches its last launch.
		shadowOf(game).receiveResult(purchaseScreen, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void buy(KWGooglePlayIAB iab, String productId)
	{
		iab.purchaseProductInternal(productId);
		answerStore(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
				"{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId + "\"}"));
	}

	@Test
	public void initConsumesOwnedConsumablesRestoresTheRestAndOnlyOnce()
	{
		// No products are listed, so nothing bought here is consumed, and both purchases stay in
		// the store's record.
		KWGooglePlayIAB earlier = start("{\"ProductNumber\":0}");
		buy(earlier, "potion");
		buy(earlier, "shield");
		ShadowKWGooglePlayIAB.responses.clear();

		KWGooglePlayIAB.init("app-key", products("potion", "shield"));
		// The second init, with another key and the flags swapped, is expected to change nothing.
		KWGooglePlayIAB.init("other-key", products("shield", "potion"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("potion:Purchased", "shield:Restored"), ShadowKWGooglePlayIAB.responses);
	}

	@Test
	public void purchaseReportsConsumablesOnceConsumedAndOthersAtOnce()
	{
		KWGooglePlayIAB iab = start(products("coins", "noads"));
		buy(iab, "coins");
		buy(iab, "noads");
		buy(iab, "unlisted");
		assertEquals(asList("coins:Purchased", "noads:Purchased", "unlisted:Purchased"), ShadowKWGooglePlayIAB.responses);

		ShadowKWGooglePlayIAB.responses.clear();
		// coins was consumed, and unlisted is still owned but not listed, so only noads is
		// restored.
		start(products("coins", "noads"));
		assertEquals(asList("noads:Restored"), ShadowKWGooglePlayIAB.responses);
	}

	@Test
	public void aCancelledPurchaseFailsWithAnEmptyProductId()
	{
		KWGooglePlayIAB iab = start(products("gems", "castle"));
		iab.purchaseProductInternal("gems");
		// The stub reports a cancel with no purchase, and the test expects an empty product ID.
		answerStore(Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList(":PurchaseFailed"), ShadowKWGooglePlayIAB.responses);
	}
}
