/*
 * Dialog with the how-to-use message; both buttons hand the choice to MainActivity, so only that
 * screen can show it.
 */
package com.ralvovo.locations.plus;

import fake.gps.location.maps.R;

/**
 * Shown on the first start: how to use the app.
 */
public class HowToUserDialogFragment extends TitledDialogFragment {
	public static HowToUserDialogFragment newInstance(int titleResId) {
		return withTitle(new HowToUserDialogFragment(), titleResId);
	}

	@Override
	int getMessage() {
		return R.string.how_to_use_dialog_message;
	}

	/**
	 * OK and Cancel reach separate MainActivity callbacks.
	 */
	@Override
	void onPositiveClick() {
		((MainActivity) getActivity()).doPositiveClick();
	}

	@Override
	void onNegativeClick() {
		((MainActivity) getActivity()).doNegativeClick();
	}
}
