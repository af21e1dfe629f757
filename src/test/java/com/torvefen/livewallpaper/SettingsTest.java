/*
 * Robolectric tests for the Settings screen's list of apps, which is fetched from an HTTP server
 * on loopback. Each test starts AppsServer over a folder and lets Start.openSettings store the
 * server's address in the apps_server preference and drain the AsyncTask queue. It then reads the
 * entries placed in the targetCategory preference group. The tests cover three cases: the normal
 * path with titles, icons and a market link on click; entries that appear only once the main
 * looper runs; and a stopped server or a non-JSON reply leaving the group empty.
 */
package com.torvefen.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import appserver.AppsServer;

import com.sun.net.httpserver.HttpServer;
import com.torvefen.livewallpaper.hugefierybird.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static PreferenceCategory apps(Settings settings) {
		return (PreferenceCategory) settings.findPreference("targetCategory");
	}

	@Test
	public void listsServerAppsAndOpensMarketOnClick() throws Exception {
		HttpServer server = AppsServer.start(new File("stubs/server/www"));
		Settings settings = Start.openSettings(null, server);
		// Stopping the server right after openSettings shows that the list and every icon were
		// already fetched during that call.
		server.stop(0);
		PreferenceCategory apps = apps(settings);
		assertEquals(3, apps.getPreferenceCount());
		String[] titles = { "Green Leaves", "Purple Night", "Blue Sea" };
		for (int i = 0; i < titles.length; i++) {
			Preference entry = apps.getPreference(i);
			assertEquals(titles[i], entry.getTitle());
			assertNotNull(entry.getIcon());
		}
		assertEquals("A night sky full of stars.", apps.getPreference(1).getSummary());
		// List position 2 is expected to open Purple Night, which is group index 1, so list
		// positions run one ahead of group indexes here.
		settings.getListView().performItemClick(null, 2, 0);
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.purplenight", market.getDataString());
	}

	@Test
	public void appsAreAddedOnTheMainThread() throws Exception {
		HttpServer server = AppsServer.start(new File("stubs/server/www"));
		Start.openSettings(null, server); // points apps_server at the server
		CountDownLatch gate = new CountDownLatch(1); // holds the apps list task until the screen is up
		// The serial executor runs one task at a time, so this blocking task keeps the apps list
		// task queued behind it until the gate opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { gate.await(); } catch (InterruptedException e) {} });
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		gate.countDown();
		// The background work can now finish, but its results are still posted to the main looper,
		// which has not run; that is why the count is zero here.
		Start.waitForTasks();
		assertEquals(0, apps(settings).getPreferenceCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, apps(settings).getPreferenceCount());
		server.stop(0);
	}

	@Test
	public void serverDownOrBadJsonLeavesListEmpty() throws Exception {
		HttpServer server = AppsServer.start(new File("stubs/server/www"));
		// Stopping the server before openSettings makes the fetch fail because the port no longer
		// listens.
		server.stop(0);
		assertEquals(0, apps(Start.openSettings(null, server)).getPreferenceCount());
		File root = Files.createTempDirectory("apps").toFile();
		new File(root, "api").mkdir();
		// Placing the file at api/apps.php means the same request now gets a 200 reply whose body
		// is HTML rather than JSON.
		Files.write(new File(root, "api/apps.php").toPath(), "<html>not json</html>".getBytes());
		server = AppsServer.start(root);
		assertEquals(0, apps(Start.openSettings(null, server)).getPreferenceCount());
		server.stop(0);
	}
}
