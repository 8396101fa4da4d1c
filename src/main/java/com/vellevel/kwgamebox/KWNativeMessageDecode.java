package com.vellevel.kwgamebox;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * Reads a message that the game's native code passes as a JSON object, such as
 * {"ProductNumber":1,"ProductId0":"coins","ProductConsumable0":true}. A missing key reads as 0,
 * "" or false.
 */
public class KWNativeMessageDecode
{
	public boolean messageValid = false;
	private JSONObject mElements = new JSONObject();

	public KWNativeMessageDecode(String message)
	{
		try
		{
			mElements = new JSONObject(message);
			messageValid = true;
		}
		catch (JSONException e)
		{
			Log.e("KWNativeMessageDecode", "Invalid message: " + message);
		}
	}

	public int getElementInt(String key)
	{
		return mElements.optInt(key);
	}

	public String getElementString(String key)
	{
		return mElements.optString(key);
	}

	public boolean getElementBoolean(String key)
	{
		return mElements.optBoolean(key);
	}
}
