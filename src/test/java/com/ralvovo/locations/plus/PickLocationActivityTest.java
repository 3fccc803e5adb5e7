/*
 * Robolectric tests of the map screen and of how it works with the mock-location service. Each
 * test installs a Play services package first, since without it the screen finishes and hands the
 * error to MainActivity. Map taps geocode on a worker thread and send the new place to the service
 * only while the stored service state is running. The start button walks through the
 * mock-location, location-on and GPS-only checks, each with its own dialog, before starting the
 * service, whose broadcast messages then set the shared state and swap the start and pause
 * buttons.
 */
package com.ralvovo.locations.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fake.gps.location.maps.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class PickLocationActivityTest {
	/**
	 * Also used by ReceiversTest as the place handed to the service.
	 */
	static final MockLocationData MADRID = new MockLocationData("Calle Mayor, Madrid", "Spain", 40.41678, -3.70379);

	private Application app;

	/**
	 * Makes the Play services package appear installed to the package manager; tests that need the
	 * services missing remove it again.
	 */
	static void installPlayServices(Application app) {
		PackageInfo gms = new PackageInfo();
		gms.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/**
	 * Puts the place under the extra key that both the screen and the service read.
	 */
	static Intent withData(Intent intent, MockLocationData data) {
		return intent.putExtra(AppUtils.EXTRA_LOCATION_DATA, data);
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		installPlayServices(app);
	}

	private PickLocationActivity open() {
		return Robolectric.buildActivity(PickLocationActivity.class, withData(new Intent(app, PickLocationActivity.class), MADRID)).setup().get();
	}

	private static String text(PickLocationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static LatLng marker(PickLocationActivity activity) {
		// Reads the private marker field by reflection, so renaming it in PickLocationActivity
		// breaks these tests.
		return ((Marker) ReflectionHelpers.getField(activity, "mockLocationMarker")).getPosition();
	}

	private static LatLng camera(PickLocationActivity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragment)).getMap().getCameraPosition().target;
	}

	@Test
	public void showsThePlaceCentredAndMarkedOnceOnly() {
		PickLocationActivity activity = open();
		// The location line shows the stored point with five decimals and a comma between latitude
		// and longitude.
		assertEquals("Calle Mayor, Madrid", text(activity, R.id.tvCityProvince));
		assertEquals("Spain", text(activity, R.id.tvCountry));
		assertEquals("Location: 40.41678, -3.70379", text(activity, R.id.tvLocation));
		assertEquals(40.41678, camera(activity).latitude, 0);
		assertEquals(-3.70379, marker(activity).longitude, 0);

		// A second screen, built while the first is still open and with no location extra,
		// finishes during create.
		assertTrue(Robolectric.buildActivity(PickLocationActivity.class).create().get().isFinishing());
	}

	@Test
	public void withoutPlayServicesHandsTheErrorToMainActivity() {
		// With the package gone the screen finishes in create and starts MainActivity with the
		// SERVICE_MISSING code, which MainActivityTest expects to show as a dialog.
		shadowOf(app.getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		PickLocationActivity activity = Robolectric.buildActivity(PickLocationActivity.class).create().get();
		assertTrue(activity.isFinishing());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(ConnectionResult.SERVICE_MISSING, main.getIntExtra(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE, 0));
	}

	@Test
	public void mapTapShowsTheNewAddressAndUpdatesOnlyARunningService() throws Exception {
		PickLocationActivity activity = open();
		Address address = new Address(Locale.US);
		address.setFeatureName("Puerta del Sol");
		address.setLocality("Madrid");
		address.setCountryName("Spain");
		address.setLatitude(40.416911);
		address.setLongitude(-3.703174);
		// The geocoder answers with this address for any tap, so the shown text and the sent point
		// come from the address, not from the tapped point.
		ShadowDeviceGeocoder.answer = Collections.singletonList(address);

		Set<Thread> threadsBefore = lookupThreads();
		activity.onMapClick(new LatLng(40.4169, -3.7032));
		Waiting.until(() -> text(activity, R.id.tvCityProvince).equals("Puerta del Sol, Madrid"));
		// Lookups run on threads named UpdateThread; waiting until none is alive beyond those seen
		// before the tap makes sure the first lookup is over before the state is changed.
		Waiting.until(() -> threadsBefore.containsAll(lookupThreads()));
		// The marker and camera keep the tapped point, while the location line uses the address's
		// point rounded: 40.416911 shows as 40.41691 and -3.703174 as -3.70317.
		assertEquals("Location: 40.41691, -3.70317", text(activity, R.id.tvLocation));
		assertEquals(-3.7032, marker(activity).longitude, 0);
		assertEquals(40.4169, camera(activity).latitude, 0);
		// The stored state was never set to running here, so the tap changed the screen only and
		// started no service.
		assertNull(shadowOf(app).getNextStartedService());

		PickLocationActivity.setMockLocationServiceState(app, AppUtils.STATE_SERVICE_RUNNING);
		// The shadow hands back this same Address object, so changing its feature name changes the
		// next lookup's result.
		address.setFeatureName("Gran Via");
		activity.onMapClick(new LatLng(40.42, -3.705));
		Waiting.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(AppUtils.ACTION_UPDATE_MOCK_LOCATION, update.getAction());
		MockLocationData data = (MockLocationData) update.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
		assertEquals("Gran Via, Madrid", data.getCityProvince());
		// The update carries the address's latitude, 40.41691, not the tapped 40.42.
		assertEquals(40.41691, data.getLatitude(), 0);
	}

	private static Set<Thread> lookupThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("UpdateThread") && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	@Test
	public void aClosedScreenTakesNoServiceMessagesAndOneLostWithItsProcessOpensAgain() {
		// After the screen is destroyed, a paused message from the service finds no receiver, so
		// the stored state stays stopped instead of turning paused.
		Robolectric.buildActivity(PickLocationActivity.class, withData(new Intent(app, PickLocationActivity.class), MADRID)).setup().destroy();
		LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(AppUtils.ACTION_SERVICE_MESSAGE).putExtra(AppUtils.KEY_EXTRA_CODE1, AppUtils.CODE_SERVICE_PAUSED));
		assertEquals(AppUtils.STATE_SERVICE_STOPED, PickLocationActivity.getMockLocationServiceState(app));

		// A new process finds the flag that the killed one left in the preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppUtils.PICK_LOCATION_ACTIVITY_RUNNING, true).commit();
		// The static flag is cleared as a fresh process would have it, while the preference still
		// says a screen is running; the screen must open rather than finish.
		ReflectionHelpers.setStaticField(PickLocationActivity.class, "pickLocationActivityRunning", false);
		assertFalse(open().isFinishing());
	}

	@Test
	public void startChecksMockLocationsAndGpsOnlyModeBeforeStartingTheService() {
		PickLocationActivity activity = open();
		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// With mock locations off the first check fails, its dialog shows, and OK opens the
		// developer settings.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		activity.findViewById(R.id.ivStartService).performClick();
		assertDialog(activity, MockLocationSettingDialogFragment.class);
		clickPositive();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		// Both providers off counts as location off.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.findViewById(R.id.ivStartService).performClick();
		assertDialog(activity, EnableLocationDialogFragment.class);
		clickPositive();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Both providers on means location is on but not GPS only, which gets its own dialog; it
		// also opens the location settings, and none of these checks has started the service.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		activity.findViewById(R.id.ivStartService).performClick();
		assertDialog(activity, DeviceOnlyDialogFragment.class);
		clickPositive();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedService());

		// With only GPS on every check passes, and the text button starts the continuous service
		// with the screen's place.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.findViewById(R.id.tvStartService).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SendMockLocationService2.class.getName(), start.getComponent().getClassName());
		assertEquals(AppUtils.ACTION_START_SERVICE_CONTINUOUS, start.getAction());
		assertEquals(MADRID.getCityProvince(), ((MockLocationData) start.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA)).getCityProvince());
	}

	@Test
	public void serviceMessagesSetTheStateAndSwapTheButtons() {
		PickLocationActivity activity = open();
		Intent start = withData(new Intent(app, SendMockLocationService2.class), MADRID).setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
		// The service is built directly so its broadcasts reach the open screen; idling the looper
		// delivers them.
		ServiceController<SendMockLocationService2> service = Robolectric.buildService(SendMockLocationService2.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppUtils.STATE_SERVICE_RUNNING, PickLocationActivity.getMockLocationServiceState(app));
		assertEquals(app.getString(R.string.service_started), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPauseService).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tvStartService).getVisibility());

		activity.findViewById(R.id.ivPauseService).performClick();
		// The pause button only asks the service to pause; this intent is then handed to the built
		// service so that its reply reaches the screen.
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals(AppUtils.ACTION_PAUSE_SERVICE, pause.getAction());
		service.withIntent(pause).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppUtils.STATE_SERVICE_PAUSED, PickLocationActivity.getMockLocationServiceState(app));
		assertEquals(app.getString(R.string.service_paused), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvStartService).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ivPauseService).getVisibility());

		// Destroying the service sends the last message, which sets the state to stopped and shows
		// the finished toast.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppUtils.STATE_SERVICE_STOPED, PickLocationActivity.getMockLocationServiceState(app));
		assertEquals(app.getString(R.string.service_finished), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedConnectionStopsTheServiceAndTheScreenShowsTheError() {
		PickLocationActivity activity = open();
		// Play services are removed after the screen has opened, so only the service's connection
		// fails.
		shadowOf(app.getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		Intent start = withData(new Intent(app, SendMockLocationService2.class), MADRID).setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
		SendMockLocationService2 service = Robolectric.buildService(SendMockLocationService2.class, start).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The failing service stops itself, and the error dialog appears with the open screen as
		// its context, so the error reaches the user through the screen.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
		assertEquals(AppUtils.STATE_SERVICE_STOPED, PickLocationActivity.getMockLocationServiceState(app));
	}

	private static void assertDialog(PickLocationActivity activity, Class<?> dialog) {
		// The dialogs are committed asynchronously under the tag dialog, so the looper is idled
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialog, activity.getSupportFragmentManager().findFragmentByTag("dialog").getClass());
	}

	private static void clickPositive() {
		// The click runs the fragment's onPositiveClick; its settings intent can be read once the
		// looper is idled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
