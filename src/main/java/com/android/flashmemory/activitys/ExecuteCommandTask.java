/*
 * Posts a share list to a peer's server in the background and passes the response string back when
 * the task completes.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

import java.util.List;

class ExecuteCommandTask extends BackgroundTask
{
  final TransActivity activity;
  private final JunkItem peer;
  private final List list;
  
  ExecuteCommandTask(TransActivity activity, JunkItem peer, List list)
  {
    this.activity = activity;
    this.peer = peer;
    this.list = list;
  }

  @Override
protected Object doInBackground(Object[] params)
  {
    // params is cast to String[], but postShareList uses only the peer and list given to the
    // constructor.
    return postShareList((String[])params);
  }

  protected String postShareList(String[] params)
  {
    // "default_error" is returned whenever building the URL or posting throws, because the catch
    // below swallows every exception.
    String response = "default_error";
    try
    {
      String url = StringUtils.buildServerUrl(this.peer);
      response = ServerApi.postShareList(url, this.list);
    }
    catch (Exception e)
    {
    }
    return response;
  }

  @Override
protected void onPostExecute(Object result)
  {
    onPostExecute((String)result);
  }

  protected void onPostExecute(String result)
  {
    super.onPostExecute(result);
  }
}
