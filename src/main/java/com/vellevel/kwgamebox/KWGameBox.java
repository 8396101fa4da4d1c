package com.vellevel.kwgamebox;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The game's activity. The plug-ins reach it through instance, post their work to the UI thread
 * with sendKWMessage, and receive activity results as registered children.
 */
public class KWGameBox extends Activity
{
	/**
	 * The running activity, set when it is created.
	 */
	public static KWGameBox instance = null;

	/**
	 * Handler i is registered under message ID i + 1, so ID 0 reaches no handler.
	 */
	static final List<KWMessageHandler> messageHandlers = new ArrayList<KWMessageHandler>();
	static final List<KWGameBoxChild> children = new ArrayList<KWGameBoxChild>();

	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			KWMessageHandler handler = null;
			synchronized (messageHandlers)
			{
				if (msg.what > 0 && msg.what <= messageHandlers.size())
					handler = messageHandlers.get(msg.what - 1);
			}
			if (handler != null)
				handler.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public static int registerMessageHandler(KWMessageHandler handler)
	{
		synchronized (messageHandlers)
		{
			messageHandlers.add(handler);
			return messageHandlers.size();
		}
	}

	/**
	 * Returns at once; the message is handled later on the UI thread.
	 */
	public void sendKWMessage(Message msg)
	{
		mHandler.sendMessage(msg);
	}

	public static void registerKWGameBoxChild(KWGameBoxChild child)
	{
		synchronized (children)
		{
			children.add(child);
		}
	}

	/**
	 * Offers the result to each registered child until one takes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		List<KWGameBoxChild> current;
		synchronized (children)
		{
			current = new ArrayList<KWGameBoxChild>(children);
		}
		for (KWGameBoxChild child : current)
		{
			if (child.handleActivityResult(requestCode, resultCode, data))
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
