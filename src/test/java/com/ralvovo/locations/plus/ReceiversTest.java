/*
 * Checks the two broadcast receivers that the service sets up after a pause command: each turns a
 * system broadcast into a pause or a continuous-start request, and every start request carries the
 * service's place.
 */
package com.ralvovo.locations.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service registers both receivers and hands them its data; here it was last told to pause. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Started with the pause action and MADRID, so the receivers hold that place for any start
		// request.
		Intent pause = PickLocationActivityTest.withData(new Intent(app, SendMockLocationService2.class), PickLocationActivityTest.MADRID)
				.setAction(AppUtils.ACTION_PAUSE_SERVICE);
		Robolectric.buildService(SendMockLocationService2.class, pause).create().startCommand(0, 1);
	}

	/**
	 * Sends a system broadcast, lets the receivers run on the main looper, and returns the service
	 * intent they started, or null if none.
	 */
	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	private static void assertStartsWithTheData(Intent start) {
		assertEquals(AppUtils.ACTION_START_SERVICE_CONTINUOUS, start.getAction());
		MockLocationData data = (MockLocationData) start.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
		assertEquals(PickLocationActivityTest.MADRID.getLatitude(), data.getLatitude(), 0);
	}

	@Test
	public void screenOffPausesOnlyARunningServiceAndScreenOnStartsItAgain() {
		// Screen off pauses only when the stored state is running; screen on then starts the
		// service again while the state is paused.
		PickLocationActivity.setMockLocationServiceState(app, AppUtils.STATE_SERVICE_RUNNING);
		assertEquals(AppUtils.ACTION_PAUSE_SERVICE, broadcast(Intent.ACTION_SCREEN_OFF).getAction());
		PickLocationActivity.setMockLocationServiceState(app, AppUtils.STATE_SERVICE_PAUSED);
		assertStartsWithTheData(broadcast(Intent.ACTION_SCREEN_ON));

		// With the state still paused, this screen off pauses nothing, and the screen on after it
		// starts nothing, unlike the earlier screen on that followed a pausing screen off.
		assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
		assertNull(broadcast(Intent.ACTION_SCREEN_ON));
	}

	@Test
	public void batteryLowPausesAndDisablesScreenReceiverUntilBatteryOkay() {
		ComponentName screenReceiver = new ComponentName(app, ScreenReceiver.class);
		// Battery low pauses the service and disables the screen receiver, so screen broadcasts
		// cannot restart it; battery okay restarts the service and enables that receiver again.
		assertEquals(AppUtils.ACTION_PAUSE_SERVICE, broadcast(Intent.ACTION_BATTERY_LOW).getAction());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(screenReceiver));

		assertStartsWithTheData(broadcast(Intent.ACTION_BATTERY_OKAY));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(screenReceiver));
	}
}
