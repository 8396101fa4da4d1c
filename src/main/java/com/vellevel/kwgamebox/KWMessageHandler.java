package com.vellevel.kwgamebox;

import android.os.Message;

/**
 * Runs a message posted with KWGameBox.sendKWMessage, on the UI thread.
 */
public interface KWMessageHandler
{
	void handleMessage(Message msg);
}
