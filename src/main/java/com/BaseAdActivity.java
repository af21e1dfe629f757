/*
 * Base activity whose subclasses call initAds to create a Prm tied to the activity, run run360Ad
 * once and start GManager with the application context; onResume and onRestart then repeat
 * run360Ad.
 */
package com;

import android.app.Activity;
import android.os.Bundle;

import com.pridalia.GManager;
import com.nbasdg.bbaas761209.Prm;

public class BaseAdActivity extends Activity {

	/**
	 * Stays null until initAds runs, so the lifecycle hooks skip the ad call in subclasses that
	 * never call initAds.
	 */
	private Prm adManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void initAds() {
		adManager = new Prm(this, null, false);
		if (adManager != null)
			adManager.run360Ad(this, 0, false, null);		

		GManager.start(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (adManager != null)
			adManager.run360Ad(this, 0, false, null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (adManager != null)
			adManager.run360Ad(this, 0, false, null);
	}	
}
