/*
 * Runs the mock-location service under Robolectric with Play services installed and reads each
 * point it sends back from the fused provider's last location. Every request carries a place at
 * longitude 2.5, a pause value of 0 and a send interval of 1, and each test tells its points apart
 * by latitude. The first command builds the service and later commands go to the same instance.
 * The cases cover continuous and one-time sending, pause and stop with their foreground
 * notifications, swapping in a point while the loop sleeps, and a sticky restart with no intent.
 */
package com.ralvovo.locations.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;

import fake.gps.location.maps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SendMockLocationService2Test {
	private final FusedLocationProviderApi fused = LocationServices.FusedLocationApi;
	private Application app;
	private ServiceController<SendMockLocationService2> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PickLocationActivityTest.installPlayServices(app);
	}

	private Intent request(String action, double latitude) {
		return PickLocationActivityTest.withData(new Intent(app, SendMockLocationService2.class), new MockLocationData("Here", "There", latitude, 2.5))
				.setAction(action).putExtra(AppUtils.EXTRA_PAUSE_VALUE, 0).putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
	}

	private void start(String action, double latitude) {
		// Builds the service and delivers the first command with start id 1; later commands reuse
		// this instance with start id 2.
		service = Robolectric.buildService(SendMockLocationService2.class, request(action, latitude)).create().startCommand(0, 1);
	}

	private void command(String action, double latitude) {
		service.withIntent(request(action, latitude)).startCommand(0, 2);
	}

	/** Waits for the fused provider to give back a fix at this point. */
	private long fixAt(double latitude) throws InterruptedException {
		// Points arrive from the service's worker, so this polls until one has the wanted
		// latitude; its time is returned for spacing checks.
		Waiting.until(() -> fused.getLastLocation(null) != null && fused.getLastLocation(null).getLatitude() == latitude);
		assertEquals(2.5, fused.getLastLocation(null).getLongitude(), 0);
		return fused.getLastLocation(null).getTime();
	}

	private void assertNotification(int text, String... actions) {
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(app.getString(text), notification.extras.getString(Notification.EXTRA_TEXT));
		// Action buttons are checked in order, by title.
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], notification.actions[i].title.toString());
		}
	}

	/** The time of the last fix stays put for longer than a send interval. */
	private void assertNoMoreFixes() throws InterruptedException {
		// The first sleep lets a send already under way land; the second, longer than the
		// one-second interval, must then see the same time.
		Thread.sleep(1200);
		long last = fused.getLastLocation(null).getTime();
		Thread.sleep(1500);
		assertEquals(last, fused.getLastLocation(null).getTime());
	}

	@Test
	public void continuousFeedsThePointEverySendIntervalUntilPausedThenStops() throws Exception {
		start(AppUtils.ACTION_START_SERVICE_CONTINUOUS, 10.5);
		assertNotification(R.string.notification_service_started, "Pause", "Stop");
		long first = fixAt(10.5);
		Waiting.until(() -> fused.getLastLocation(null).getTime() > first);
		// The gap between two points is a whole multiple of 1000 ms, matching the one-second
		// interval.
		assertEquals(0, (fused.getLastLocation(null).getTime() - first) % 1000);

		command(AppUtils.ACTION_PAUSE_SERVICE, 10.5);
		// Pausing swaps the notification's first action from Pause to Start.
		assertNotification(R.string.notification_service_paused, "Start", "Stop");
		assertNoMoreFixes();

		command(AppUtils.ACTION_STOP_SERVICE, 10.5);
		// Stopping both ends the service and takes it out of the foreground.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}

	@Test
	public void onceFeedsThePointOnce() throws Exception {
		start(AppUtils.ACTION_START_SERVICE_ONCE, 20.5);
		fixAt(20.5);
		assertNoMoreFixes();
	}

	@Test
	public void updateSwapsInTheNewPoint() throws Exception {
		// A three-second interval keeps the old loop asleep long enough to tell whether the update
		// waits for it.
		service = Robolectric.buildService(SendMockLocationService2.class, request(AppUtils.ACTION_START_SERVICE_CONTINUOUS, 30.5).putExtra(AppUtils.EXTRA_SEND_INTERVAL, 3)).create().startCommand(0, 1);
		fixAt(30.5);
		// The request returns at once; the old loop ends its three-second sleep on the worker.
		long asked = System.nanoTime();
		command(AppUtils.ACTION_UPDATE_MOCK_LOCATION, 31.5);
		// The update must return in under 1.5 seconds, half the interval.
		assertTrue(System.nanoTime() - asked < 1_500_000_000L);
		fixAt(31.5);
		command(AppUtils.ACTION_STOP_SERVICE, 31.5);
	}

	@Test
	public void stickyRestartWithoutAnIntentIsTakenQuietly() {
		service = Robolectric.buildService(SendMockLocationService2.class).create();
		// A null intent with the retry flag must not throw, and the service asks to stay sticky.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
	}
}
