/*
 * Builds the download-offer dialog and routes each button to whichever screen shows it; both click
 * methods pick MainActivity or PickLocationActivity from getActivity() at the moment of the click.
 */
package com.ralvovo.locations.plus;

import fake.gps.location.maps.R;

/**
 * Offers the WhatsApp download; MainActivity and PickLocationActivity both show it.
 */
public class DownloadWhatsappDialogFragment extends TitledDialogFragment {
	public static DownloadWhatsappDialogFragment newInstance(int titleResId) {
		return withTitle(new DownloadWhatsappDialogFragment(), titleResId);
	}

	@Override
	int getMessage() {
		return R.string.download_whatsapp_message;
	}

	@Override
	void onPositiveClick() {
		// Any host that is not a MainActivity is cast to PickLocationActivity, so only these two
		// screens may show this dialog.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).doDownWhatsAppDialogPositiveClick();
		} else {
			((PickLocationActivity) getActivity()).doDownWhatsAppDialogPositiveClick();
		}
	}

	@Override
	void onNegativeClick() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).doNegativeClick();
		} else {
			((PickLocationActivity) getActivity()).doNegativeClick();
		}
	}
}
