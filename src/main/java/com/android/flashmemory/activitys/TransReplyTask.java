/*
 * Posts the user data to the server in the background. doInBackground hands its arguments to
 * sendRequest, which syncs Wi-Fi state, wraps the application's user data with the reply in a
 * LabeledItem, builds the URL from the peer and returns what postUserRecode gives back.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

/**
 * Background task that posts the user data, labelled with the reply, to the server URL built
 * from the peer.
 */
class TransReplyTask extends BackgroundTask
{
  final TransActivity activity;
  /**
   * Stored at construction and sent as the label of the posted data.
   */
  private final String reply;
  private final JunkItem peer;
  
  TransReplyTask(TransActivity activity, String reply, JunkItem peer)
  {
    this.activity = activity;
    this.reply = reply;
    this.peer = peer;
  }

  protected String sendRequest(String[] params)
  {
    // Wi-Fi state is synced before the user data is read, so the request is built after the sync.
    FlashMemoryApp.getInstance().syncWifiState();
    LabeledItem labeledItem = new LabeledItem(FlashMemoryApp.getInstance().getUserData(), this.reply);
    // The peer is read only here, to build the request URL.
    String url = StringUtils.buildServerUrl(this.peer);
    return ServerApi.postUserRecode(url, labeledItem);
  }

  @Override
protected Object doInBackground(Object[] params)
  {
    // The argument array must really be a String[] or the cast throws. Its values are not used.
    return sendRequest((String[])params);
  }

}
