package com.ralvovo.locations.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An AlertDialog with the title kept in the fragment's arguments, one message, and an OK and a
 * Cancel button, each of which calls its host activity through the subclass.
 */
abstract class TitledDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	private static final String ARG_TITLE = "title";

	static <T extends TitledDialogFragment> T withTitle(T fragment, int titleResId) {
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, titleResId);
		fragment.setArguments(args);
		return fragment;
	}

	abstract int getMessage();

	abstract void onPositiveClick();

	abstract void onNegativeClick();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt(ARG_TITLE))
				.setMessage(getMessage())
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onPositiveClick();
		} else {
			onNegativeClick();
		}
	}
}
