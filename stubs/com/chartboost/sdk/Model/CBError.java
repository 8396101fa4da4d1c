// Stand-in for the Chartboost SDK's errors. The stand-in loads nothing, so it reports none.
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError {}
	public enum CBClickError {}
}
