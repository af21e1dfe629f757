/*
 * Launcher screen showing how to set the wallpaper. If the device has the live wallpaper feature
 * and an activity for the chooser action, it shows a layout with close, take-me and upgrade
 * buttons; otherwise a layout with only close. It then calls initAds from BaseAdActivity. Take-me
 * shows a toast naming the app and opens the chooser; upgrade opens Settings.
 */
package com.torvefen.livewallpaper.hugefierybird;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseAdActivity;
import com.torvefen.livewallpaper.Settings;

import java.util.List;

public class StartActivity extends BaseAdActivity {
	Context context;
	/**
	 * Resource id used for the app name in the take-me toast; protected so a subclass can swap it.
	 */
	protected int APP_NAME = R.string.app_name;
	
	/**
	 * True when at least one activity answers the action under MATCH_DEFAULT_ONLY, meaning it
	 * accepts implicit intents.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean supportsLiveWallpaper = false;
		// Both checks are needed: the feature flag alone does not prove a chooser activity exists
		// for the take-me button to launch.
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_LIVE_WALLPAPER)
				&& isIntentAvailable(this,
						"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")) {
			supportsLiveWallpaper = true;
		}

		// Must come before setContentView, which Android enforces by throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundResource(
				android.R.color.transparent);
		if (supportsLiveWallpaper) {
			// Orientation is read once at creation; landscape gets howto_landscape.
			setContentView((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.howto_landscape
					: R.layout.howto);
			this.findViewById(R.id.button_close).setOnClickListener(new ButtonCloseListener());
			this.findViewById(R.id.button_takeme).setOnClickListener(new ButtonTakeMeListener());
			this.findViewById(R.id.button_upgrade).setOnClickListener(new ButtonUpgradeListener());
			TextView description = this.findViewById(R.id.howto_description);
			description.setText(R.string.howto_text1);
		} else {
			setContentView(R.layout.howto_nosupport);
			this.findViewById(R.id.button_close).setOnClickListener(new ButtonCloseListener());
		}
		
		// Set here, before any click can arrive, because ButtonTakeMeListener reads it.
		context = this.getBaseContext();
		
		initAds();
	}

	private class ButtonCloseListener implements OnClickListener {

		public void onClick(View v) {
			finish();
		}
	}	
	
	private class ButtonTakeMeListener implements OnClickListener {

		public void onClick(View v) {
			Resources res = context.getResources();
			// Built as toast1 + " \"" + app name + "\" " + toast2.
			String toastText = res.getString(R.string.howto_toast1) + " \"" + res.getString(APP_NAME) + "\" " + res.getString(R.string.howto_toast2);
			Toast toast = Toast.makeText(context,
					toastText, Toast.LENGTH_SHORT);
			// Centered, with half the default x offset and 200 px down.
			toast.setGravity(Gravity.CENTER, (toast.getXOffset() / 2), 200);
			toast.show();
			startActivity(new Intent(
					"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
		}
	}		
	
	private class ButtonUpgradeListener implements OnClickListener {

		public void onClick(View v) {
			startActivity(new Intent(StartActivity.this, Settings.class));
		}
	}		
}
