package com.ralvovo.locations.plus;

import fake.gps.location.maps.R;

/**
 * Shown when the location mode is not GPS only; as in the location-services dialog, OK opens the
 * location settings.
 */
public class DeviceOnlyDialogFragment extends EnableLocationDialogFragment {
	public static DeviceOnlyDialogFragment newInstance(int titleResId) {
		return withTitle(new DeviceOnlyDialogFragment(), titleResId);
	}

	@Override
	int getMessage() {
		return R.string.location_mode_message;
	}
}
