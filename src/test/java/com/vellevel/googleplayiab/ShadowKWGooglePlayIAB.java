// Stand-in for the game's native side: the game's C++ code implements purchaseProductResponseJNI;
// under Robolectric this shadow takes the call, keeps each result that reached it and prints it.
package com.vellevel.googleplayiab;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KWGooglePlayIAB.class)
public class ShadowKWGooglePlayIAB
{
	/** Each result that reached the native side, as "productId:transactionResult". */
	public static final List<String> responses = new ArrayList<String>();

	@Implementation
	protected void purchaseProductResponseJNI(String productId, String transactionResult)
	{
		responses.add(productId + ":" + transactionResult);
		System.out.println("native side <- purchaseProductResponseJNI(\"" + productId + "\", \"" + transactionResult + "\")");
	}
}
