/*
 * Robolectric tests checking that broadcasts make the app's receivers start GManager, observed
 * through its "GManager" log tag. A boot broadcast must log exactly once, and only after about
 * three seconds. A package-added broadcast must log once as soon as the main looper has run.
 */
package com.pridalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * Idling the main looper runs the receivers' onReceive before the caller inspects the log.
	 */
	private static void send(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootCompletedStartsGManagerAfterThreeSeconds() throws InterruptedException {
		long sent = System.currentTimeMillis();
		send(Intent.ACTION_BOOT_COMPLETED);
		// Polls every 50 ms for up to 10 s, so a delayed start has time to log before the count is
		// checked.
		while (ShadowLog.getLogsForTag("GManager").isEmpty() && System.currentTimeMillis() - sent < 10000)
			Thread.sleep(50);
		assertEquals(1, ShadowLog.getLogsForTag("GManager").size());
		// 2900 rather than 3000 leaves 100 ms of slack for timer rounding against the three-second
		// delay.
		assertTrue(System.currentTimeMillis() - sent >= 2900);
	}

	@Test
	public void packageAddedStartsGManager() {
		send(Intent.ACTION_PACKAGE_ADDED);
		assertEquals(1, ShadowLog.getLogsForTag("GManager").size());
	}
}
