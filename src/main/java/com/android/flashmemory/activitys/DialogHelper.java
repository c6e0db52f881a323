/*
 * Shows a plain AlertDialog with a title, a message, an OK button and, when the icon id is
 * positive, an icon.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.flashmemory.R;

public class DialogHelper {

	public DialogHelper() {

	}

	public static void showAlert(Activity activity, String title,
			CharSequence message, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (icon > 0) {
			builder.setIcon(icon);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				activity.getText(R.string.common_dialog_ok_text), null);
		builder.show();
	}

}
