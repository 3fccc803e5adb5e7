/*
 * Dialog for location being off; both buttons call back into PickLocationActivity, the only host
 * its casts allow.
 */
package com.ralvovo.locations.plus;

import fake.gps.location.maps.R;

/**
 * Shown when location is off; OK opens the location settings.
 */
public class EnableLocationDialogFragment extends TitledDialogFragment {
	public static EnableLocationDialogFragment newInstance(int titleResId) {
		return withTitle(new EnableLocationDialogFragment(), titleResId);
	}

	@Override
	int getMessage() {
		return R.string.location_services_message;
	}

	/**
	 * DeviceOnlyDialogFragment overrides only the message, so it inherits this button and opens
	 * the same settings.
	 */
	@Override
	void onPositiveClick() {
		((PickLocationActivity) getActivity()).openLocationSettings();
	}

	@Override
	void onNegativeClick() {
		((PickLocationActivity) getActivity()).doNegativeClick();
	}
}
