package com.vellevel.kwgamebox;

import android.content.Intent;

/**
 * A plug-in registered with KWGameBox.registerKWGameBoxChild, which is offered the activity's
 * results.
 */
public abstract class KWGameBoxChild
{
	/**
	 * Returns true when the result is taken, false to leave it to others.
	 */
	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
