/*
 * Robolectric tests of the main screen. A typed place name is geocoded by the shadowed geocoder
 * off the main thread; on a match the screen hands a MockLocationData to PickLocationActivity and
 * finishes. Other tests press each button and check the intent it starts, read the more-apps list
 * from a file written by the test, and check the download and Play services error dialogs. Each
 * test clears the first-start flag and builds a fresh activity, then waits for asynchronous
 * results with Waiting.until or by idling the main looper.
 */
package com.ralvovo.locations.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import badabing.lib.Utils;

import com.google.android.gms.common.ConnectionResult;

import fake.gps.location.maps.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every Geocoder call goes to ShadowDeviceGeocoder, whose static answer each test sets before a
 * lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class MainActivityTest {
	private Application app;
	private MainActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleared before the activity is built; the Play services test relies on setup leaving no
		// alert dialog open.
		MainActivity.setAppFirstStart(app, false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Starts a lookup the way a tap on the pick button does; the other entry is the keyboard's
	 * Done action.
	 */
	private void find(String name) {
		((EditText) activity.findViewById(R.id.etAddress)).setText(name);
		activity.findViewById(R.id.tvPickLocation).performClick();
	}

	/**
	 * The expected address line joins thoroughfare, locality and admin area, leaving out the
	 * feature name and sub-admin area given here, and the point is rounded to five decimals:
	 * 40.4167754 becomes 40.41678 and -3.7037902 becomes -3.70379.
	 */
	@Test
	public void foundPlaceOpensPickLocationWithItsAddressAndRoundedPoint() throws Exception {
		Address address = new Address(Locale.US);
		address.setThoroughfare("Calle Mayor");
		address.setFeatureName("Unnamed Road");
		address.setLocality("Madrid");
		address.setSubAdminArea("Madrid");
		address.setAdminArea("Community of Madrid");
		address.setCountryName("Spain");
		address.setLatitude(40.4167754);
		address.setLongitude(-3.7037902);
		ShadowDeviceGeocoder.answer = Collections.singletonList(address);

		find("Madrid");
		// The lookup ends off the main thread, so the test waits for the screen to finish before
		// reading the started intent.
		Waiting.until(activity::isFinishing);
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(PickLocationActivity.class.getName(), pick.getComponent().getClassName());
		MockLocationData data = (MockLocationData) pick.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
		assertEquals("Calle Mayor, Madrid, Community of Madrid", data.getCityProvince());
		assertEquals("Spain", data.getCountry());
		assertEquals(40.41678, data.getLatitude(), 0);
		assertEquals(-3.70379, data.getLongitude(), 0);
	}

	@Test
	public void emptyNameOrNoMatchLeavesTheScreenAsItWas() throws Exception {
		EditText name = activity.findViewById(R.id.etAddress);
		// An empty field is caught before any lookup and only toasts.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(app.getString(R.string.location_name_empty), ShadowToast.getTextOfLatestToast());

		ShadowDeviceGeocoder.answer = Collections.emptyList();
		name.setText("Nowhere");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The progress bar appears at once on the action, before the lookup ends; with no match it
		// is hidden again when the pick button comes back, and nothing is started.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		Waiting.until(() -> activity.findViewById(R.id.tvPickLocation).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void geocoderFailureToastsAndBringsTheButtonBack() throws Exception {
		// A null answer stands for a geocoder failure here; the screen must toast the error and
		// show the button again instead of finishing.
		ShadowDeviceGeocoder.answer = null;
		find("Madrid");
		Waiting.until(() -> app.getString(R.string.find_address_error).equals(ShadowToast.getTextOfLatestToast()));
		Waiting.until(() -> activity.findViewById(R.id.tvPickLocation).getVisibility() == View.VISIBLE);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void moreAppsListsEachAppOfTheSource() throws Exception {
		// The more-apps source is read from this file in the app's files directory; two JSON
		// entries must become two list rows showing each title and description.
		Files.write(new File(app.getFilesDir(), Utils.MORE_APPS_FILE).toPath(),
				"[{\"title\":\"Compass\",\"description\":\"Finds north\"},{\"title\":\"Torch\",\"description\":\"Gives light\"}]".getBytes());
		activity.findViewById(R.id.btMoreApps).performClick();
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(MoreAppsActivity.class.getName(), more.getComponent().getClassName());

		MoreAppsActivity list = Robolectric.buildActivity(MoreAppsActivity.class, more).setup().get();
		// Lets the list's loading finish on the main looper before the adapter is counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView listView = list.findViewById(R.id.listView1);
		assertEquals(2, listView.getAdapter().getCount());
		String shown = shadowOf(listView).innerText();
		for (String text : new String[] {"Compass", "Finds north", "Torch", "Gives light"}) {
			assertTrue(shown, shown.contains(text));
		}
	}

	@Test
	public void moreAppsSourceFailureToastsAndCloses() throws Exception {
		// No file is written in this test, so the source fails and the list screen toasts and
		// closes itself.
		MoreAppsActivity list = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		Waiting.until(list::isFinishing);
		assertEquals(app.getString(R.string.get_more_apps_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheStoreLinkThroughAChooser() {
		activity.findViewById(R.id.btShareApp).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent travels inside the chooser and carries this app's store link as plain
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=fake.gps.location.maps", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.share_app), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settingsOpensTheDeveloperSettings() {
		activity.findViewById(R.id.btSettings).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void closeFinishes() {
		activity.findViewById(R.id.btCloseApp).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadWhatsAppDialogOpensItsStoreLink() {
		activity.showDownloadWhatsAppDialog();
		// Showing a DialogFragment commits asynchronously, so the looper is idled before the
		// dialog is looked up, and again after the click before the chooser is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", view.getDataString());
	}

	@Test
	public void playServicesErrorCodeShowsTheErrorDialog() {
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The receiving end of the error that PickLocationActivity passes on when Play services
		// are missing: the code in this extra makes setup show the error dialog.
		Intent intent = new Intent(app, MainActivity.class)
				.putExtra(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE, ConnectionResult.SERVICE_MISSING);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
