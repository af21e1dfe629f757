/*
 * A harness that runs the app the way a device would, plus helpers shared with the other tests.
 * The start test launches the package's launch activity, prints its text and saves a screenshot.
 * It then clicks upgrade, opens Settings against AppsServer, prints each listed app and clicks an
 * entry. Finally it runs the wallpaper for two frames and saves each one as a PNG under target.
 * The helpers do three jobs: showWallpaper gives the engine a surface holder that paints into a
 * chosen bitmap, openSettings points apps_server at a server and waits for the background work,
 * and waitForTasks blocks until the AsyncTask serial queue has drained.
 */
package com.torvefen.livewallpaper.hugefierybird;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppsServer;

import com.sun.net.httpserver.HttpServer;
import com.torvefen.livewallpaper.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part: starts the app as the launcher does, opens Settings, then runs the wallpaper. Run: mvn -B test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Marks live wallpapers as supported and gives the chooser intent a resolver; without this,
	 * StartActivity shows its no-support layout, as StartActivityTest expects.
	 */
	public static void supportLiveWallpapers() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true);
		pm.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), new ResolveInfo());
	}

	@Test
	public void start() throws Exception {
		// Sends log output to standard out, so the GManager and Prm calls show up in the run.
		ShadowLog.stream = System.out;
		supportLiveWallpapers();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the manifest's launch intent rather than being named
		// directly.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's size after setup; a zero size would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		save(bitmap, "start");

		activity.findViewById(R.id.button_upgrade).performClick();
		HttpServer server = AppsServer.start(new File("stubs/server/www"));
		// The intent started by the upgrade click is passed on, so Settings opens with exactly
		// what the app itself sent.
		Settings settings = openSettings(shadowOf(activity).getNextStartedActivity(), server);
		PreferenceCategory apps = (PreferenceCategory) settings.findPreference("targetCategory");
		for (int i = 0; i < apps.getPreferenceCount(); i++) {
			Preference entry = apps.getPreference(i);
			System.out.println(entry.getTitle() + " - " + entry.getSummary() + (entry.getIcon() != null ? " (icon)" : " (no icon)"));
		}
		settings.getListView().performItemClick(null, 1, 0);
		Intent market = shadowOf(settings).getNextStartedActivity();
		System.out.println("clicked: " + market.getAction() + " " + market.getData());
		server.stop(0);

		Bitmap surface = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		showWallpaper(surface);
		for (int i = 1; i <= 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.MILLISECONDS);
			save(surface, "wallpaper" + i);
			System.out.printf("centre colour: #%08X%n", surface.getPixel(160, 240));
		}
	}

	public static WallpaperService.Engine showWallpaper(final Bitmap surface) {
		// Each lockCanvas returns a new Canvas over the caller's bitmap, so whatever the engine
		// paints ends up in that bitmap.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(surface);
			}
		};
		WallpaperService.Engine engine = Robolectric.setupService(LWService.class).onCreateEngine();
		// onCreate must come first because it builds the painting that the later calls use.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	public static Settings openSettings(Intent intent, HttpServer server) throws Exception {
		// commit rather than apply writes the address synchronously, before Settings is built and
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("apps_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		// twice: the apps list task queues the icon tasks behind the first wait
		for (int i = 0; i < 2; i++)
			waitForTasks();
		// Background results are posted to the main looper, so idling it applies them to the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	public static void waitForTasks() throws Exception {
		// A no-op task on the serial executor can run only after every task queued before it, so
		// waiting on it waits for all of them; the 10 s limit turns a hang into a
		// TimeoutException.
		FutureTask<Void> queued = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		queued.get(10, TimeUnit.SECONDS);
	}

	static void print(View view) {
		if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		// The loop condition checks instanceof again, so a view that is not a group stops after
		// printing; the walk is depth-first, in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}

	static void save(Bitmap bitmap, String name) throws IOException {
		// The target folder must already exist, because FileOutputStream does not create folders.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name + ".png");
	}
}
