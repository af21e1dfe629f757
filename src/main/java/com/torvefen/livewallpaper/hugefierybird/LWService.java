/*
 * A live wallpaper service whose engine forwards each lifecycle and touch callback to an
 * LWPainting built in onCreate. For create, surface change, surface destroy and destroy, the
 * engine calls super first and then hands the same values to the painting. Visibility switches the
 * painting between resuming and pausing, and both losing the surface and destroying the engine
 * stop it.
 */
package com.torvefen.livewallpaper.hugefierybird;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class LWService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LWEngine();
	}

	class LWEngine extends Engine {
		/**
		 * This is set only in onCreate, so every other callback relies on onCreate having run
		 * first; otherwise it would dereference null.
		 */
		private LWPainting painting;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			painting = new LWPainting(surfaceHolder, getApplicationContext());
			// Without this call, onTouchEvent would not receive touches to pass to the painting.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible)
				painting.resumePainting();
			else
				painting.pausePainting();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			painting.setSurfaceSize(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			painting.stopPainting();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			painting.stopPainting();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			painting.doTouchEvent(event);
		}
	}
}
