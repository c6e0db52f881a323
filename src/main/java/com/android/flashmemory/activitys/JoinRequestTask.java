/*
 * Posts the local user's data and user type to the peer's server URL on a background thread, then
 * acts on the reply string on the UI side. On "ok" it either downloads the peer's photo or marks
 * the peer checked and sets the connect step. On "wait_resp" it marks the peer expanded. Any other
 * reply shows a toast and sends the activity back to peer selection.
 */
package com.android.flashmemory.activitys;

import android.widget.Toast;

import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

/**
 * Sends join request to peer server asynchronously.
 */
class JoinRequestTask extends BackgroundTask {
    final ConnectionActivity activity;
    private final JunkItem peer;
    private final BaseItem userData;
    private final int userType;

    JoinRequestTask(ConnectionActivity activity, JunkItem peer, BaseItem userData, int userType) {
        this.activity = activity;
        this.peer = peer;
        this.userData = userData;
        this.userType = userType;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return sendJoinRequest((String[]) args);
    }

    /**
     * Sends user join request to server.
     */
    protected String sendJoinRequest(String... params) {
        // Any exception from building the URL or posting leaves this default in place, so the
        // reply falls into the generic connect-failure branch.
        String result = "default_error";
        try {
            result = ServerApi.postUserType(StringUtils.buildServerUrl(peer), userData, userType);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        onJoinResult((String) result);
    }

    /**
     * Handles join request response.
     */
    protected void onJoinResult(String result) {
        super.onPostExecute(result);
        if (result.equals("ok"))
        {
            // A description longer than three characters leads to downloadPhoto instead of the
            // peer being marked checked here; a null or shorter description completes the step at
            // once.
            if (peer.getDescription() != null && peer.getDescription().length() > 3) {
                activity.downloadPhoto(peer);
            } else {
                peer.setChecked(true);
                activity.app.setConnectStep(259);
            }
        } else if (result.equals("wait_resp")) {
            // This expanded flag is the one WaitConfirmReceiver checks on the P2P manager's device
            // before it handles a join response.
            peer.setExpanded(true);
        } else if (result.equals("all seats taken")) {
            // Both failure paths return to peer selection.
            Toast.makeText(activity, activity.getText(R.string.full_seats), Toast.LENGTH_SHORT).show();
            activity.returnToSelection();
        } else {
            Toast.makeText(activity, activity.getText(R.string.connect_fail_confirm), Toast.LENGTH_SHORT).show();
            activity.returnToSelection();
        }
    }
}
