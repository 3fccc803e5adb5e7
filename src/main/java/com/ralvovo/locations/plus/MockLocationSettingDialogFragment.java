/*
 * Dialog for the mock-location setting, hosted only by PickLocationActivity, whose methods both
 * buttons call.
 */
package com.ralvovo.locations.plus;

import fake.gps.location.maps.R;

/**
 * Shown when mock locations are not allowed; OK opens the developer settings.
 */
public class MockLocationSettingDialogFragment extends TitledDialogFragment {
	public static MockLocationSettingDialogFragment newInstance(int titleResId) {
		return withTitle(new MockLocationSettingDialogFragment(), titleResId);
	}

	@Override
	int getMessage() {
		return R.string.mock_location_setting_message;
	}

	/**
	 * The intent started here carries the same developer-settings action as MainActivity's
	 * settings button, as PickLocationActivityTest checks after this click.
	 */
	@Override
	void onPositiveClick() {
		((PickLocationActivity) getActivity()).openDevelopmentSettings();
	}

	@Override
	void onNegativeClick() {
		((PickLocationActivity) getActivity()).doNegativeClick();
	}
}
