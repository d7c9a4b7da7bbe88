/*
 * Shortcuts for toasts and simple info dialogs, each taking either literal text or a string
 * resource ID. Every dialog uses the info icon and a confirm button taken from resources. The
 * variants with a listener run it on confirm and add a cancel button that only dismisses. Toasts
 * and dialogs are shown immediately, so calls belong on the UI thread.
 */
package com.fenvemex.skybo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.xly.jktx.R;

public class TipsUtils {

	public static void showShortToast(Context context, String tips) {
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String tips) {
		Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * With a null listener, the confirm button just closes the dialog.
	 */
	public static void showAlertDialog(Context context, String tips) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(tips)
				.setPositiveButton(R.string.dlg_tips_confirm, null)
				.create().show();
	}
	
	public static void showAlertDialog(Context context, String tips, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(tips)
				.setPositiveButton(R.string.dlg_tips_confirm, listener)
				.setNegativeButton(R.string.dlg_tips_cancel, null)
				.create().show();
	}
	
	/**
	 * The int overloads take a string resource ID, not a number to display.
	 */
	public static void showShortToast(Context context, int tips) {
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, int tips) {
		Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
	}
	
	public static void showAlertDialog(Context context, int tips) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(tips)
				.setPositiveButton(R.string.dlg_tips_confirm, null)
				.create().show();
	}
	
	public static void showAlertDialog(Context context, int tips, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(tips)
				.setPositiveButton(R.string.dlg_tips_confirm, listener)
				.setNegativeButton(R.string.dlg_tips_cancel, null)
				.create().show();
	}
	
	/**
	 * comfirmText is a string resource ID that labels the positive button in place of the default
	 * confirm text.
	 */
	public static void showAlertDialog(Context context, int tips, int comfirmText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(tips)
				.setPositiveButton(comfirmText, listener)
				.setNegativeButton(R.string.dlg_tips_cancel, null)
				.create().show();
	}
}
