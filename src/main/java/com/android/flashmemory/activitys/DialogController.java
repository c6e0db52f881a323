/*
 * Holds the content of a CustomDialog and binds it to the window's views once the layout is set.
 * setTitle, setMessage, setPanelBackground and setButton only store values, so they must run
 * before setContentView, which requests a window with no title, sets the layout and runs
 * setupViews; later calls change nothing on screen. Button clicks pass through the shared listener
 * to a DialogHandler, which calls the stored listener and then dismisses.
 */
package com.android.flashmemory.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.flashmemory.R;

public class DialogController {

	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonPanel;
	private CharSequence title;
	private CharSequence message;
	private int panelBackgroundRes = 0;
	final DialogInterface dialogInterface;

	/**
	 * Template messages copied on each click; a message is null when its button has text but no
	 * listener, and that click then only dismisses.
	 */
	Message positiveMessage;
	private CharSequence positiveText;
	Button positiveButton;
	Message negativeMessage;
	private CharSequence negativeText;
	Button negativeButton;

	View.OnClickListener buttonListener = new DialogButtonListener(this);
	/**
	 * DialogHandler holding the dialog weakly; it receives both the button messages and the
	 * dismiss message.
	 */
	Handler handler;

	protected final Context context;
	private final Window window;

	public DialogController(Context context, DialogInterface dialogInterface, Window window) {
		this.context = context;
		this.dialogInterface = dialogInterface;
		this.window = window;
		this.handler = new DialogHandler(dialogInterface);
	}

	private void setupViews() {
		titleView = (TextView) window.findViewById(R.id.title);
		// A missing title or message hides its view instead of leaving an empty line.
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		messageView = (TextView) window.findViewById(R.id.message);
		if (message == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		buttonPanel = (LinearLayout) window.findViewById(R.id.buttonPanel);
		if (panelBackgroundRes != 0) {
			buttonPanel.setBackgroundResource(panelBackgroundRes);
		}
		positiveButton = (Button) window.findViewById(R.id.positiveButton);
		// A button appears and gets the click listener only when it has text.
		if (positiveText != null) {
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(buttonListener);
			positiveButton.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		negativeButton = (Button) window.findViewById(R.id.negativeButton);
		if (negativeText != null) {
			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(buttonListener);
			negativeButton.setVisibility(View.VISIBLE);
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		// With zero or one button, the title template gets a minimum height of 360 pixels.
		if (positiveText == null || negativeText == null) {
			LinearLayout panel = (LinearLayout) window
					.findViewById(R.id.titleTemplate);
			panel.setMinimumHeight(360);
		}
	}

	public void setPanelBackground(int resId) {
		panelBackgroundRes = resId;
	}

	public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message message) {
		// A listener without an explicit message becomes a handler message with what set to the
		// button constant and obj set to the listener, which DialogHandler unpacks. When both are
		// null, the stored message stays null.
		if(message == null && listener != null) {
			message = handler.obtainMessage(which, listener);
		}
		switch (which)  {
		case DialogInterface.BUTTON_POSITIVE:
			positiveText = text;
			positiveMessage = message;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			negativeText = text;
			negativeMessage = message;
			break;
		default:
			// Only positive and negative buttons exist; any other constant, such as
			// BUTTON_NEUTRAL, throws.
			throw new IllegalArgumentException("Button does not exist");
		}	
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setContentView(int layoutResId) {
		// requestFeature must come before setContentView, or the window throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setContentView(layoutResId);
		setupViews();
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

}
