/*
 * Keeps at most one ProgressDialog, held in a static field; showing a new dialog first dismisses
 * the previous one.
 */
package com.fenvemex.skybo.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one waiting dialog shown while a request runs.
 */
public class WaittingDialog {

	private static ProgressDialog dialog;

	public static void showDialog(Context context, String msg, boolean cancelable) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Cleared so the dialog and its Context are no longer held.
			dialog = null;
		}
	}
}
