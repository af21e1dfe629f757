/*
 * Robolectric tests, using native graphics, that drive the wallpaper engine through
 * Start.showWallpaper on a 40 by 60 bitmap and sample its bottom-right pixel after each frame.
 * They expect three solid colours in a fixed repeating cycle. They also expect no drawing while
 * the wallpaper is hidden or after its surface is destroyed, and that the service's metadata names
 * Settings as its settings activity.
 */
package com.torvefen.livewallpaper.hugefierybird;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.torvefen.livewallpaper.Settings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LWServiceTest {

	private final Bitmap surface = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);

	/**
	 * Clearing to 0 first means a frame that draws nothing reads back as 0; each 12 ms step of the
	 * main looper is expected to produce exactly one new frame.
	 */
	private int nextFrame() {
		surface.eraseColor(0);
		shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.MILLISECONDS);
		return surface.getPixel(39, 59);
	}

	@Test
	public void framesFillSurfaceInOrderAndWrap() {
		Start.showWallpaper(surface);
		// showWallpaper itself draws the first frame, and it fills the surface from corner to
		// corner.
		assertEquals(0xFF3C3CC8, surface.getPixel(39, 59));
		assertEquals(0xFF3C3CC8, surface.getPixel(0, 0));
		assertEquals(0xFFDC2814, nextFrame());
		assertEquals(0xFFFAAA00, nextFrame());
		assertEquals(0xFF3C3CC8, nextFrame());
	}

	@Test
	public void drawsOnlyWhileVisibleAndStopsWhenSurfaceDestroyed() {
		WallpaperService.Engine engine = Start.showWallpaper(surface);
		engine.onVisibilityChanged(false);
		assertEquals(0, nextFrame());
		engine.onVisibilityChanged(true);
		// Becoming visible again draws at once, with the cycle continuing from where it paused
		// rather than restarting.
		assertEquals(0xFFDC2814, surface.getPixel(39, 59));
		assertEquals(0xFFFAAA00, nextFrame());
		engine.onSurfaceDestroyed(null);
		assertEquals(0, nextFrame());
	}

	@Test
	public void pickerSettingsOpenSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		// Resolves the app's own wallpaper service with its meta-data so that WallpaperInfo can
		// read the declared settings activity.
		WallpaperInfo info = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(wallpaper, PackageManager.GET_META_DATA).get(0));
		assertEquals(Settings.class.getName(), info.getSettingsActivity());
	}
}
