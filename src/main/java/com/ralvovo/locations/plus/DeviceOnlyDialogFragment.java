package com.ralvovo.locations.plus;

import fake.gps.location.maps.R;

/**
 * Shown when the location mode is not GPS only; OK opens the location settings.
 */
public class DeviceOnlyDialogFragment extends TitledDialogFragment {
	public static DeviceOnlyDialogFragment newInstance(int titleResId) {
		return withTitle(new DeviceOnlyDialogFragment(), titleResId);
	}

	@Override
	int getMessage() {
		return R.string.location_mode_message;
	}

	@Override
	void onPositiveClick() {
		((PickLocationActivity) getActivity()).openLocationSettings();
	}

	@Override
	void onNegativeClick() {
		((PickLocationActivity) getActivity()).doNegativeClick();
	}
}
