// Stand-in for Google Play billing: the products that the user owns when it was queried.
package com.vellevel.googleplayiab.util;

import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchases)
	{
		mPurchaseMap = purchases;
	}

	/** Null when the product is not owned. */
	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}
}
