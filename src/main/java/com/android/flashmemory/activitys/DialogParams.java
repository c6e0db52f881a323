/*
 * Holder for the values DialogBuilder collects before a CustomDialog exists; apply passes them to
 * a DialogController.
 */
package com.android.flashmemory.activitys;

import android.content.Context;
import android.content.DialogInterface;

public class DialogParams {
	
    public final Context context;
    /**
     * 0 means no custom background for the button panel.
     */
    public int panelBackgroundId = 0;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    /**
     * Used only together with positiveText; a listener set without text is never attached, because
     * apply skips the button.
     */
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * The constructor sets this to true, so dialogs can be cancelled unless a caller turns it off.
     */
    public boolean cancelable;
    
    public DialogParams(Context context) {
        this.context = context;
        cancelable = true;
    }
    
    /**
     * Only non-null or non-zero values are copied. panelBackgroundId becomes the button panel
     * background, not an icon.
     */
    public void apply(DialogController controller) {
        if (title != null) {
            controller.setTitle(title);
        }
        if (message != null) {
            controller.setMessage(message);
        }
        if (panelBackgroundId != 0) {
            controller.setPanelBackground(panelBackgroundId);
        }
        if (positiveText != null) {
            controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener, null);
        }
        if (negativeText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener, null);
        }
    }
    
}
