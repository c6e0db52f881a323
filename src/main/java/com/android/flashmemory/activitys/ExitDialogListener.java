/*
 * Handles the exit dialog's button: dismisses the dialog, restarts P2P through the app only when
 * the activity's share record level is 259 or 261, and finishes the activity in every case.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

import com.android.flashmemory.FlashMemoryApp;

class ExitDialogListener implements DialogInterface.OnClickListener{
		final ReceiveShareNdefActivity activity;

		ExitDialogListener(ReceiveShareNdefActivity activity){
			this.activity = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if(activity.shareRecord.getLevel() == 259
					|| activity.shareRecord.getLevel() == 261){
				FlashMemoryApp.getInstance().restartP2p();
			}
			activity.finish();
		}
	}
