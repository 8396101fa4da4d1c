package com.vellevel.googleplayiab;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.vellevel.googleplayiab.util.IabHelper;
import com.vellevel.googleplayiab.util.IabResult;
import com.vellevel.googleplayiab.util.Inventory;
import com.vellevel.googleplayiab.util.Purchase;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWGameBoxChild;
import com.vellevel.kwgamebox.KWMessageHandler;
import com.vellevel.kwgamebox.KWNativeMessageDecode;

/*
 * This class is mainly used for Google Play In App Purchase
 * 
 */

public class KWGooglePlayIAB extends KWGameBoxChild
{
	/**
	 * Google Play in-app billing wrapper. Outcomes go back to native code as "Purchased",
	 * "Restored" or "PurchaseFailed" through purchaseProductResponseJNI.
	 */
	static final String	TAG = "KWGooglePlayIAB";
	
	//Internal message IDs
	static private int msgID_Init = 0;	
    static private int msgID_Show = 0 ;
    static private int msgID_Hide = 0 ;
    
    /**
     * Created by the first init call only.
     */
    private static KWGooglePlayIAB		instance = null;

	// The helper object
	IabHelper mHelper;
	
	/**
	 * One configured product. isConsumable decides whether a purchase is consumed before it is
	 * reported.
	 */
	class ProductInfo
	{
		String productId;
		boolean isConsumable;
	};
	static private ProductInfo	m_productsInfo[];
	
	/**
	 * Only the first call has any effect. Later calls, even with another key or product list, are
	 * ignored.
	 */
	public static void init(final String strAppKey, String productsInfo)
	{
		Log.d(TAG, "init.......");
        if (instance == null)
        {
        	instance = new KWGooglePlayIAB();
            instance.initInternal(strAppKey, productsInfo);
        }
	}
	/**
	 * Ignored if init has never been called.
	 */
	public static void purchaseProduct(final String productId)
	{
		Log.d(TAG, "Purchase product.......");
        if (instance != null)
        	instance.purchaseProductInternal(productId);
	}
	
	public void initInternal(final String strAppKey, String productsInfo)
	{
		KWGameBox.registerKWGameBoxChild(this);
		
		//Register message handlers	            
		msgID_Init = KWGameBox.registerMessageHandler(new KWMessageHandler() {            
			@Override
			public void handleMessage(Message msg) {
				initHandler(msg);
			         
			}
		});
		
		// Decoded before the init message is sent, so the product table exists before the
		// inventory listener walks it. An invalid message leaves the table unchanged.
		decodeProductsInfo(productsInfo);
		
		//Send init message with the app key, to set up the IAB helper
		Message msg = new Message();
		msg.what = msgID_Init;
		// Carried as a String, which initHandler casts back.
		msg.obj = strAppKey;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	private void initHandler(Message msg)
	{
		//Application public key passed in the init message
		String strAppKey = (String)msg.obj;
		
		Log.d(TAG, "Creating IAB helper.");
	      mHelper = new IabHelper(KWGameBox.instance, strAppKey);
	      
	     // enable debug logging (for a production application, you should set this to false).
	      mHelper.enableDebugLogging(true);

	      // Start setup. This is asynchronous and the specified listener
	      // will be called once setup completes.
	      Log.d(TAG, "Starting setup.");
	      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	          public void onIabSetupFinished(IabResult result) {
	              Log.d(TAG, "Setup finished.");

	              // On setup failure the inventory is never queried and nothing is reported to
	              // native code.
	              if (!result.isSuccess()) {
	                  // There was a problem.
	                  Log.e(TAG, "Problem setting up in-app billing: " + result);
	                  return;
	              }

	              // IAB is fully set up. Now, let's get an inventory of stuff we own.
	              Log.d(TAG, "Setup successful. Querying inventory.");
	              mHelper.queryInventoryAsync(mGotInventoryListener);
	          }
	      });
	      
	}
	
	void decodeProductsInfo(String productsInfo)
	{
		Log.d(TAG, "Decode Products Info: " + productsInfo);
		KWNativeMessageDecode msgDecode = new KWNativeMessageDecode(productsInfo);
		
		if (msgDecode.messageValid)
		{
			// For example, "ProductNumber" = 2 reads ProductId0, ProductConsumable0, ProductId1
			// and ProductConsumable1.
			int  nProducts = msgDecode.getElementInt("ProductNumber");
			m_productsInfo = new ProductInfo[nProducts];
			
			for (int i = 0; i < nProducts; i++)
			{
				m_productsInfo[i] = new ProductInfo();
				
				String elementId = "ProductId" + Integer.toString(i);
				m_productsInfo[i].productId  = msgDecode.getElementString(elementId);
				elementId = "ProductConsumable" + Integer.toString(i);
				m_productsInfo[i].isConsumable = msgDecode.getElementBoolean(elementId);
			}
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        // Have we been disposed of in the meantime? If so, quit.
	        if (mHelper == null) return;

	        Log.d(TAG, "Query inventory finished.");

	        // Is it a failure?
	        if (result.isFailure()) {
	            Log.e(TAG, "Failed to query inventory: " + result);
	            
	            return;
	        }
	        
	        Log.d(TAG, "Query inventory was successful.");
	        // Check for items we own: consume consumables, report the rest as restored.
	        for (int i = 0; i < m_productsInfo.length; i++)
	        {
	        	// Owned consumables are consumed now and reported as "Purchased" once consumption
	        	// succeeds. Owned non-consumables are reported as "Restored". This repeats on
	        	// every successful setup.
	        	Purchase purchase = inventory.getPurchase(m_productsInfo[i].productId);
	        	if (purchase != null)
	        	{
	        		//if it is a consumable product, consume it
	        		if (m_productsInfo[i].isConsumable)
	        		{
	        			Log.d(TAG, "Consuming purchased product '" + m_productsInfo[i].productId + "'");
	        			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        		}
	        		else
	        		{
	        			Log.d(TAG, "Product purchase restored: '" + m_productsInfo[i].productId + "'");
	        			sendTransactionResult(m_productsInfo[i].productId, "Restored");
	        		}
	        	}
	        }
	    }
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        if (mHelper == null) {
	        	Log.e(TAG, "mHelper == null ");
	        	return;
	        }
	        
	        // Without a purchase no product ID is known, so failure is reported with an empty ID.
	        if (purchase == null)
	        {
	        	Log.e(TAG, "purchase == null ");
	        	sendTransactionResult("", "PurchaseFailed");
	        	return;
	        }
	        
	        if (result == null)
	        {
	        	Log.e(TAG, "result == null ");
	        	sendTransactionResult("", "PurchaseFailed");
	        	return;
	        }

	        // Read only after both null checks above, since both objects are used from here on.
	        String productId = purchase.getSku();
	        Log.d(TAG, "Product '" + productId + "' purchase finished: " + result + ", purchase: " + purchase);
	        
	        if (result.isFailure()) {
	            Log.e(TAG, "Error purchasing: " + result);
	            alert("Error purchasing: " + result);
	            sendTransactionResult(productId, "PurchaseFailed");
	            return;
	        }

	        Log.d(TAG, "Product '" + productId + "' purchase successful.");
	        // A consumable is reported only from mConsumeFinishedListener, after consumption
	        // finishes, not here.
	        if (isProductConsumable(productId))
	        {
	        	Log.d(TAG, "Consuming product...");
	        	//Consume the product
	        	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        else 
	        {
	        	Log.d(TAG, "Send transaction result");
	        	//Send transaction result to native code
	        	sendTransactionResult(productId, "Purchased");
	        }
	    }
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {

	        String productId = purchase.getSku();
	        
	        if (result.isSuccess()) {
	        	Log.d(TAG, "Product '" + productId + "' consumption successful.");
	            
	            //Send back the transaction result
	            sendTransactionResult(productId, "Purchased");
	        }
	        else {
	           alert("Error purchasing: " + result);
	           sendTransactionResult(productId, "PurchaseFailed");
	        }
	    }
	};
	
	/**
	 * An ID not in the configured table counts as non-consumable, so its purchase is reported as
	 * "Purchased" at once.
	 */
	boolean isProductConsumable(String productId)
	{
		for (int i = 0; i < m_productsInfo.length; i++)
		{
			if (productId.equals(m_productsInfo[i].productId))
   				return m_productsInfo[i].isConsumable;
		}
		
		return false;
	}
	
	public void purchaseProductInternal(final String productId)
	{
	    // Request code 1001 identifies this flow. Its outcome arrives only once the activity
	    // result is passed to handleActivityResult. No developer payload is used.
	    mHelper.launchPurchaseFlow(KWGameBox.instance, productId, 1001, mPurchaseFinishedListener, "");
	}
	
	void sendTransactionResult(String productId, String transactionResult)
	{
		// Logged at error level for every outcome, including successes.
		Log.e(TAG, "purchaseProductResponseJNI: " + transactionResult);
		//Call native function to send back the transaction result
	    purchaseProductResponseJNI(productId, transactionResult);
	}
	
	native void purchaseProductResponseJNI(String productId, String transactionResult);
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false before setup has created the helper, leaving the result for other
		// handlers.
		if (mHelper == null) return false;

	    // Pass on the activity result to the helper for handling
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled by the helper
	        return false;
	    }
	    else {
	        return true;
	    }
	}
	
	void alert(String message)
	{
	    AlertDialog.Builder bld = new AlertDialog.Builder(KWGameBox.instance);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.d(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}
}
