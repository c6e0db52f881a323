/*
 * Waiting screen for the friend passed as a JunkItem in the "WAIT_CONFIRM_FRIEND" extra. It shows
 * the friend's name and a 15-second countdown driven by DelayedTask and WaitConfirmCountdownTask.
 * Through WaitConfirmReceiver it listens for Wi-Fi supplicant connection changes and the app's
 * join-response, user-data error, full-seats and close broadcasts. Back asks for confirmation
 * before leaving, and onDestroy stops the countdown and unregisters the receiver.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.DelayedTask;

public class WaitFriendToConfirmActivity extends Activity {

    private View backButton;

    private TextView titleView;

    private TextView countdownView;

    private TextView nameView;

    /**
     * Read in onCreate before the receiver and views are built, since both use it.
     */
    JunkItem friend;

    private BroadcastReceiver receiver;

    /**
     * Package-visible, as are countdownSeconds and the final helpers, so classes in this package
     * holding this activity can reach them.
     */
    DelayedTask timer = null;

    /**
     * Seconds left, shown by updateCountdownText; startCountdown sets it to 15.
     */
    int countdownSeconds = 60;

    final void showErrorDialog(CharSequence dialogMessage) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.withMessage(dialogMessage);
        // A single OK button, handled by ResultDialogListener.
        builder.withPositiveButton(R.string.wait_confirm_ok, new ResultDialogListener(this));
        builder.showDialog(R.style.app_theme, R.layout.custom_dialog);
    }

    final void showExitDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.withTitle(getText(R.string.exit_confirm));
        builder.withMessage(R.string.exit_confirm_message);
        // OK goes to WaitConfirmExitListener; Cancel is given a null listener.
        builder.withPositiveButton(R.string.ok, new WaitConfirmExitListener(this));
        builder.withNegativeButton(R.string.cancel, null);
        builder.showDialog(R.style.app_theme, R.layout.custom_dialog);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it goes through the exit confirmation.
        showExitDialog();
    }

    private void registerReceivers() {
        // Built with this activity and the friend; this registration pairs with unregisterReceiver
        // in onDestroy.
        receiver = new WaitConfirmReceiver(this, friend);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP");
        filter.addAction("com.android.flashmemory.ACTION_POST_MY_USER_DATA_ERROR");
        filter.addAction("com.android.flashmemory.ACTION_POST_MY_USER_DATA_FULLSEATS");
        filter.addAction("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM");
        registerReceiver(receiver, filter);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnTitleLeft);
        backButton.setOnClickListener(new ButtonClickListener(this));
        titleView = (TextView) findViewById(R.id.title_textview);
        countdownView = (TextView) findViewById(R.id.tv_countdown);
        nameView = (TextView) findViewById(R.id.tv_wating_people);
        titleView.setText(R.string.wait_confirm);
        String name = friend.getName();
        // Fills the friend's name into the wait_confirm_title format string.
        String value = String
                .format(getText(R.string.wait_confirm_title).toString(), name);
        nameView.setText(value);
        startCountdown();
    }

    private void startCountdown() {
        countdownSeconds = 15;
        // The count appears at once, before the task's first tick.
        updateCountdownText();
        timer = new DelayedTask(1000, new WaitConfirmCountdownTask(this));
        timer.start();
    }

    final void updateCountdownText() {
        // Shows the seconds followed by a double quote: 15 becomes 15".
        countdownView.setText(new StringBuilder(Integer.valueOf(
                countdownSeconds).toString()).append("\"").toString());
    }

    final void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            // Nulling the timer makes a second call a no-op.
            timer = null;
        }
    }

    protected void startLanSearch() {
        // Broadcasts the LAN search request only when the app's file limit equals 512; any other
        // value sends nothing.
        if (FlashMemoryApp.getInstance().getFileLimit() == 512) {
            Intent intent = new Intent()
                    .setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
            FlashMemoryApp.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_confirm);
        friend = (JunkItem) getIntent().getSerializableExtra(
                "WAIT_CONFIRM_FRIEND");
        registerReceivers();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped before the receiver is removed; unregisterReceiver relies on
        // registerReceivers having run in onCreate.
        stopCountdown();
        unregisterReceiver(receiver);
    }
}
