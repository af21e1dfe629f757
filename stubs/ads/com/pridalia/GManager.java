/* Stand-in for the ad SDK's GManager: shows no ad, only logs each call. */
package com.pridalia;

import android.content.Context;
import android.util.Log;

public class GManager {

	public static void start(Context context) {
		Log.i("GManager", "start");
	}
}
