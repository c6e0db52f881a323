/*
 * Handler that delivers dialog button clicks and dismiss requests on the thread it was created on.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DialogHandler extends Handler {
	
    /**
     * Held weakly so a pending message does not keep the dialog alive; get() returns null once the
     * dialog is collected, and the listener then receives null.
     */
    private WeakReference dialogRef;

    public DialogHandler(DialogInterface dialog) {
        dialogRef = new WeakReference(dialog);
    }

    @Override
    public void handleMessage(Message message) {
        // Button messages carry the listener in obj and the button constant in what, and message 1
        // carries the dialog to dismiss; other codes are ignored.
        switch (message.what) {
        case DialogInterface.BUTTON_POSITIVE:
        case DialogInterface.BUTTON_NEGATIVE:
            ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) dialogRef.get(), message.what);
            break;
        case 1: //dismiss
            ((DialogInterface) message.obj).dismiss();
            break;
        }
    }
    
}
