package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

import java.util.List;

/**
 * Posts the share list to the peer's server URL in the background and returns the reply text.
 */
class ExecuteCommandTask extends BackgroundTask
{
  final TransActivity activity;
  private final JunkItem peer;
  private final List list;
  
  ExecuteCommandTask(TransActivity paramTransActivity, JunkItem paramJunkItem, List paramList)
  {
    this.activity = paramTransActivity;
    this.peer = paramJunkItem;
    this.list = paramList;
  }

  @Override
protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return buildResponse((String[])paramArrayOfObject);
  }

  protected String buildResponse(String[] paramArrayOfString)
  {
    // Any exception, including one from building the URL, leaves the result as "default_error".
    // Callers always get a string.
    String str1 = "default_error";
    try
    {
      String str2 = StringUtils.buildServerUrl(this.peer);
      str1 = ServerApi.postShareList(str2, this.list);
    }
    catch (Exception localException)
    {
    }
    return str1;
  }

  @Override
protected void onPostExecute(Object paramObject)
  {
    // The cast selects the String overload, which only forwards to the base class.
    onPostExecute((String)paramObject);
  }

  protected void onPostExecute(String paramString)
  {
    super.onPostExecute(paramString);
  }
}
