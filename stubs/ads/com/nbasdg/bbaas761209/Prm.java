/* Stand-in for the ad SDK's Prm: shows no ad, only logs each call. */
package com.nbasdg.bbaas761209;

import android.app.Activity;
import android.util.Log;

public class Prm {

	public Prm(Activity activity, Object listener, boolean caching) {
		Log.i("Prm", "new Prm");
	}

	public void run360Ad(Activity activity, int type, boolean show, Object listener) {
		Log.i("Prm", "run360Ad");
	}
}
