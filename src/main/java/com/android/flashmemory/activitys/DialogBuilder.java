package com.android.flashmemory.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Keeps its own DialogParams. Base builder setters not overridden here change only base state,
 * which createDialog never reads.
 */
public class DialogBuilder extends AlertDialog.Builder {
	
    private final DialogParams params;

    public DialogBuilder(Context ctx) {
        super(ctx);
        params = new DialogParams(ctx);
    }
    
    /**
     * apply must run before show(), because the controller reads its fields when onCreate sets the
     * layout.
     */
    private AlertDialog createDialog(int theme, int layoutId) {
        AlertDialog dialog = new CustomDialog(params.context, theme, layoutId);
        params.apply(((CustomDialog) dialog).controller);
        dialog.setCancelable(params.cancelable);
        dialog.setOnCancelListener(params.cancelListener);
        dialog.setOnDismissListener(params.dismissListener);
        return dialog;
    }

    /**
     * show() runs onCreate, which inflates layoutId and binds the params.
     */
    public AlertDialog showDialog(int theme, int layoutId) {
        AlertDialog dialog = createDialog(theme, layoutId);
        dialog.show();
        return dialog;
    }
    
    /**
     * The resource-id overloads resolve their text immediately through the context.
     */
    public DialogBuilder withTitle(int id) {
        params.title = params.context.getText(id);
        return this;
    }
    
    public DialogBuilder withPositiveButton(int id,
            DialogInterface.OnClickListener l) {
        params.positiveText = params.context.getText(id);
        params.positiveListener = l;
        return this;
    }
    
    public DialogBuilder withOnCancelListener(DialogInterface.OnCancelListener l) {
        params.cancelListener = l;
        return this;
    }
    
    public DialogBuilder withOnDismissListener(DialogInterface.OnDismissListener l) {
        params.dismissListener = l;
        return this;
    }
    
    public DialogBuilder withTitle(CharSequence t) {
        params.title = t;
        return this;
    }
    
    public DialogBuilder withPositiveButton(CharSequence t,
            DialogInterface.OnClickListener l) {
        params.positiveText = t;
        params.positiveListener = l;
        return this;
    }
    
    public DialogBuilder withCancelable(boolean c) {
        params.cancelable = c;
        return this;
    }
    
    public DialogBuilder withMessage(int id) {
        params.message = params.context.getText(id);
        return this;
    }

    public DialogBuilder withNegativeButton(int id, DialogInterface.OnClickListener c) {
        params.negativeText = params.context.getText(id);
        params.negativeListener = c;
        return this;
    }
    
    public DialogBuilder withMessage(CharSequence t) {
        params.message = t;
        return this;
    }

    public DialogBuilder withNegativeButton(CharSequence t, DialogInterface.OnClickListener c) {
        params.negativeText = t;
        params.negativeListener = c;
        return this;
    }
    
    /**
     * The value becomes the button panel background resource, not a dialog icon.
     */
    public DialogBuilder withIcon(int icon) {
        params.iconId = icon;
        return this;
    }

    /**
     * These overrides send base setters into params so the custom dialog sees them. They return
     * this builder.
     */
    @Override
    public AlertDialog.Builder setCancelable(boolean c) {
        return withCancelable(c);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int id, DialogInterface.OnClickListener l) {
        return withNegativeButton(id, l);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence t, DialogInterface.OnClickListener l) {
        return withNegativeButton(t, l);
    }

    @Override
    public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener l) {
        return withOnCancelListener(l);
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener l) {
        return withOnDismissListener(l);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int id, DialogInterface.OnClickListener l) {
        return withPositiveButton(id, l);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence t, DialogInterface.OnClickListener l) {
        return withPositiveButton(t, l);
    }
    
}
