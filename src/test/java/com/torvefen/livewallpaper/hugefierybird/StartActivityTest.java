/*
 * Robolectric tests of StartActivity's start screen, mostly run after Start.supportLiveWallpapers.
 * They check the how-to text and its vertically laid-out parent, and that setup causes one
 * GManager start and two Prm run360Ad log lines. A pause, stop, restart and resume cycle must add
 * two more run360Ad lines. Other tests cover the take-me button's toast and chooser intent, the
 * upgrade button opening Settings, and the close button finishing in both portrait and landscape.
 * Without live wallpaper support, the layout has no take-me button.
 */
package com.torvefen.livewallpaper.hugefierybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvefen.livewallpaper.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Counts only the run360Ad lines under the Prm tag and skips the "new Prm" line the
	 * constructor logs.
	 */
	private static long adRequests() {
		return ShadowLog.getLogsForTag("Prm").stream().filter(l -> l.msg.equals("run360Ad")).count();
	}

	private static StartActivity start(String qualifiers) {
		// Qualifiers are set before setup so that the activity inflates the layout for that
		// orientation.
		RuntimeEnvironment.setQualifiers(qualifiers);
		Start.supportLiveWallpapers();
		return Robolectric.setupActivity(StartActivity.class);
	}

	@Test
	public void showsHowtoAndRequestsAdsOnCreateResumeAndRestart() {
		Start.supportLiveWallpapers();
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		TextView description = controller.get().findViewById(R.id.howto_description);
		assertEquals(controller.get().getString(R.string.howto_text1), description.getText().toString());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) description.getParent()).getOrientation());
		assertEquals(1, ShadowLog.getLogsForTag("GManager").size());
		// Setup runs create through resume and yields two requests; the following cycle must add
		// exactly two more, for four in all.
		assertEquals(2, adRequests());
		controller.pause().stop().restart().resume();
		assertEquals(4, adRequests());
	}

	@Test
	public void takeMeShowsToastAndOpensChooser() {
		StartActivity activity = start("port");
		activity.findViewById(R.id.button_takeme).performClick();
		assertEquals("Choose \"Huge Fiery Bird\" from the list of live wallpapers.", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void upgradeOpensSettings() {
		StartActivity activity = start("port");
		activity.findViewById(R.id.button_upgrade).performClick();
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closeFinishesOnEachLayout() {
		StartActivity activity = start("port");
		activity.findViewById(R.id.button_close).performClick();
		assertTrue(activity.isFinishing());
		// Starting again in the same test switches to landscape, where the description's parent
		// must be horizontal.
		activity = start("land");
		TextView description = activity.findViewById(R.id.howto_description);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) description.getParent()).getOrientation());
		activity.findViewById(R.id.button_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutLiveWallpapersShowsNoSupport() {
		// supportLiveWallpapers is not called here, so the feature is absent and the layout has no
		// take-me button but still has a close button.
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		assertNull(activity.findViewById(R.id.button_takeme));
		activity.findViewById(R.id.button_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
