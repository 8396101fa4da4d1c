// Stand-in for Google Play billing: one purchase that the store returned.
package com.vellevel.googleplayiab.util;

public class Purchase
{
	private final String mSku;
	private final String mToken;

	Purchase(String sku, String token)
	{
		mSku = sku;
		mToken = token;
	}

	public String getSku()
	{
		return mSku;
	}

	@Override
	public String toString()
	{
		return "Purchase(productId=" + mSku + ", purchaseToken=" + mToken + ")";
	}
}
