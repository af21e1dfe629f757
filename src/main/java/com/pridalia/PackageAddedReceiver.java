package com.pridalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts GManager when a new application is installed
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	public void onReceive(final Context context, Intent intent) {
		// The intent is not checked, so every delivered broadcast starts GManager.
		GManager.start(context);
	}
}
