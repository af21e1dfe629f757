/*
 * Animates a live wallpaper by cycling through drawables named frame0, frame1, and so on,
 * stretched over the whole surface. setSurfaceSize records the size, loads the frames once per
 * process into a static list, and draws. Each doDraw reposts itself on the Handler every 12 ms
 * while visible; pause and stop clear the flag and cancel the pending post. The Handler binds to
 * the looper of the thread that creates the object, so drawing runs there.
 */
package com.torvefen.livewallpaper.hugefierybird;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class LWPainting extends Thread {

	/**
	 * Static, so frames load once and are shared by every instance.
	 */
	static boolean initialized = false;
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; doDraw reloads a
	 * cleared frame.
	 */
	static List<SoftReference<Bitmap>> frame = new ArrayList<SoftReference<Bitmap>>();
	private Context context;
	static Bitmap snowflake = null;

	private SurfaceHolder surfaceHolder;

	private int width;
	private int height;

	private boolean mVisible;
	private final Handler mHandler = new Handler();

	/**
	 * doDraw increments before drawing, so with three frames the order is 1, 2, 0, 1.
	 */
	private int fIndex = 0;

	public LWPainting(SurfaceHolder sh, Context context) {
		this.surfaceHolder = sh;
		this.context = context;
	}

	/*
	 * Pauses the painting
	 */
	public void pausePainting() {
		mVisible = false;
		mHandler.removeCallbacks(mDraw);
	}

	/*
	 * Resumes paused painting
	 */
	public void resumePainting() {
		mVisible = true;
		doDraw();
	}

	/*
	 * Stops painting
	 */
	public void stopPainting() {
		mVisible = false;
		mHandler.removeCallbacks(mDraw);
	}

	/**
	 * Paint current frame
	 */
	public void doDraw() {
		Canvas c = null;
		try {
			c = surfaceHolder.lockCanvas();
			if (c != null) {
				doDraw(c);
			}
		} finally {
			if (c != null) {
				try {
					surfaceHolder.unlockCanvasAndPost(c);
				} catch (Exception e) {
				}
			}
		}

		// Removing first keeps at most one mDraw pending when resumePainting and the Handler both
		// call doDraw.
		mHandler.removeCallbacks(mDraw);
		if (mVisible) {
			mHandler.postDelayed(mDraw, 12);
		}
	}

	/**
	 * Sets size of surface and loads the frame bitmaps on first call
	 * 
	 * @param width
	 * @param height
	 */
	public void setSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
		int i = 0;
		// getIdentifier returns 0 for a missing name, so the loop stops at the first gap and
		// frames must be numbered without gaps from 0.
		int resId = context.getResources().getIdentifier("frame" + i,
				"drawable", context.getPackageName());
		if (!initialized) {
			while (resId > 0) {
				frame.add(new SoftReference<Bitmap>(BitmapFactory
						.decodeResource(context.getResources(), resId)));
				i++;
				resId = context.getResources().getIdentifier("frame" + i,
						"drawable", context.getPackageName());
			}
			initialized = true;
		}
		doDraw();
	}

	/**
	 * Draw animation stuff here
	 * 
	 * @param c
	 */
	private void doDraw(Canvas c) {
		try {
			// Nothing is drawn until the size is known; with no frames, get(0) throws and the
			// catch skips the draw.
			if(c != null && width > 0 && height > 0) {
			fIndex++;
			if (fIndex >= frame.size())
				fIndex = 0;
			// Reloads a reclaimed bitmap under the same "frame" + index name.
			if (frame.get(fIndex) == null || frame.get(fIndex).get() == null) {
				int resId = context.getResources().getIdentifier(
						"frame" + fIndex, "drawable",
						context.getPackageName());
				frame.set(
						fIndex,
						new SoftReference<Bitmap>(BitmapFactory.decodeResource(
								context.getResources(), resId)));
			}

			Bitmap bitmap = frame.get(fIndex).get();
			// Source is the whole bitmap and destination the whole surface, so frames stretch
			// without keeping aspect ratio.
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(0, 0, width, height);

			c.drawBitmap(bitmap, src, dst, null);
			}
		} catch (Exception e) {
			// Just continue
		}
	}

	/**
	 * Touch events are ignored
	 */
	public void doTouchEvent(MotionEvent e) {
	}

	private final Runnable mDraw = new Runnable() {
		public void run() {
			doDraw();
		}
	};

}
