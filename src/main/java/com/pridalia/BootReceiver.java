/*
 * On each broadcast, starts a background thread that waits about three seconds and then calls
 * GManager.start with the receiver's context.
 */
package com.pridalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	public void onReceive(final Context context, Intent intent) {
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					synchronized (this) {						
						try {
							// wait needs the monitor held, hence the synchronized block on the
							// Runnable; nothing calls notify, so it returns on timeout or
							// interrupt and GManager starts either way.
							wait(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
						GManager.start(context);
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			Log.e("GearsSDK",
					"Error occurred while starting BootReciver. "
							+ e.getMessage());
		}
	}
}
