// Stand-in for Google Play billing: no store is reached. It keeps in memory the store's record of
// the products that this user owns, and the store's purchase screen is an activity result that
// the caller answers. A purchase succeeds only when RESULT_OK comes back with the store's
// purchase data for the product, which nothing but a test's own call delivers.
package com.vellevel.googleplayiab.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/** The purchase screen's action, and its extra naming the product. */
	public static final String ACTION_PURCHASE = "com.vellevel.googleplayiab.util.PURCHASE";
	public static final String EXTRA_PRODUCT_ID = "productId";
	/** The result extra that holds the purchase data: a JSON object with productId and purchaseToken. */
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The store's record of what this user owns, by product ID. */
	static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

	private boolean mDebugLog = false;
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d("IabHelper", msg);
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		Inventory inventory = new Inventory(new HashMap<String, Purchase>(ownedPurchases));
		logDebug("Owned products: " + ownedPurchases.keySet());
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	/**
	 * Opens the store's purchase screen; the outcome comes through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		logDebug("Launching purchase flow for " + sku);
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		Purchase purchase = null;
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (resultCode == Activity.RESULT_OK && purchaseData != null)
		{
			try
			{
				JSONObject o = new JSONObject(purchaseData);
				if (mPurchasingSku.equals(o.getString("productId")))
					purchase = new Purchase(mPurchasingSku, o.getString("purchaseToken"));
			}
			catch (JSONException e)
			{
				logDebug("Bad purchase data: " + purchaseData);
			}
		}
		if (purchase == null)
		{
			int response = resultCode == Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : BILLING_RESPONSE_RESULT_USER_CANCELED;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + mPurchasingSku + " not completed."), null);
			return true;
		}
		ownedPurchases.put(purchase.getSku(), purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		if (ownedPurchases.remove(purchase.getSku(), purchase))
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of " + purchase.getSku()));
		else
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku()));
	}
}
