/*
 * AlertDialog.Builder that records title, message, buttons, listeners, the cancelable flag and the
 * panel background in a DialogParams, then builds a CustomDialog from them with a given theme and
 * layout. The with* methods store values and return this for chaining. The overridden setters for
 * buttons, cancelable and the cancel and dismiss listeners forward to those methods, so these
 * standard calls also reach the custom dialog. showDialog is the path that uses params: it creates
 * the dialog, copies params into its controller, applies the cancel settings and shows it.
 */
package com.android.flashmemory.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder extends AlertDialog.Builder {
	
    /**
     * Holds every value set through this builder until createDialog copies it into a dialog.
     */
    private final DialogParams params;

    public DialogBuilder(Context context) {
        super(context);
        params = new DialogParams(context);
    }
    
    private AlertDialog createDialog(int theme, int layoutId) {
        AlertDialog dialog = new CustomDialog(params.context, theme, layoutId);
        // Copies params before show, because the controller only binds its stored values when the
        // dialog's onCreate sets the layout.
        params.apply(((CustomDialog) dialog).controller);
        dialog.setCancelable(params.cancelable);
        dialog.setOnCancelListener(params.cancelListener);
        dialog.setOnDismissListener(params.dismissListener);
        return dialog;
    }

    /**
     * Returns the dialog already showing, so the caller can keep it and dismiss it later.
     */
    public AlertDialog showDialog(int theme, int layoutId) {
        AlertDialog dialog = createDialog(theme, layoutId);
        dialog.show();
        return dialog;
    }
    
    /**
     * Resource-id variants resolve the text at call time through the builder's context.
     */
    public DialogBuilder withTitle(int id) {
        params.title = params.context.getText(id);
        return this;
    }
    
    public DialogBuilder withPositiveButton(int id,
            DialogInterface.OnClickListener listener) {
        params.positiveText = params.context.getText(id);
        params.positiveListener = listener;
        return this;
    }
    
    public DialogBuilder withOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
        return this;
    }
    
    public DialogBuilder withOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.dismissListener = listener;
        return this;
    }
    
    public DialogBuilder withTitle(CharSequence text) {
        params.title = text;
        return this;
    }
    
    public DialogBuilder withPositiveButton(CharSequence text,
            DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }
    
    public DialogBuilder withCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }
    
    public DialogBuilder withMessage(int id) {
        params.message = params.context.getText(id);
        return this;
    }

    public DialogBuilder withNegativeButton(int id, DialogInterface.OnClickListener listener) {
        params.negativeText = params.context.getText(id);
        params.negativeListener = listener;
        return this;
    }
    
    public DialogBuilder withMessage(CharSequence text) {
        params.message = text;
        return this;
    }

    public DialogBuilder withNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }
    
    /**
     * Sets the background of the dialog's button panel; 0, the default, leaves the layout's own
     * background.
     */
    public DialogBuilder withPanelBackground(int resId) {
        params.panelBackgroundId = resId;
        return this;
    }

    /**
     * Returning the result of the with* call keeps chaining working when the builder is used
     * through the base type.
     */
    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        return withCancelable(cancelable);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        return withNegativeButton(id, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return withNegativeButton(text, listener);
    }

    @Override
    public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        return withOnCancelListener(listener);
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        return withOnDismissListener(listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        return withPositiveButton(id, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return withPositiveButton(text, listener);
    }
    
}
