/*
 * AlertDialog whose content is a caller-supplied layout bound by a DialogController. The
 * controller exists from the constructor, so DialogBuilder can load it before show, and onCreate
 * uses the layout in place of the stock AlertDialog content.
 */
package com.android.flashmemory.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class CustomDialog  extends AlertDialog implements DialogInterface{
	
	private int layoutId;
	DialogController controller;
	
	protected CustomDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		this.layoutId = layoutId;
		controller = new DialogController(context, this, getWindow());
	}
	
    @Override
    protected void onCreate(Bundle state) {
        controller.setContentView(layoutId);
    }
    
}
