/*
 * Shows the app's alert and progress dialogs from any Context. The progress dialog is kept in a
 * static field so that code finishing the work later can close it.
 */
package com.solvitia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	/** The progress dialog shown last; callers cancel it when their work is done. */
	public static ProgressDialog progressdialog = null;

	/** An alert with the message and an OK button; with finish set, OK also closes the activity. */
	public static void showDialog(final Context context, String message, final boolean finish) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishing needs an Activity; with any other Context, OK only closes the
						// dialog.
						if (finish && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}

	public static void showProgressDialog(Context context, String message) {
		// Overwrites the stored reference, so an earlier progress dialog that is still showing can
		// no longer be reached through progressdialog.
		progressdialog = ProgressDialog.show(context, null, message);
	}
}
