package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;

import java.io.File;

/**
 * Downloads url into tmpFile in the background. On success it renames the file to the target and
 * stores the target's absolute path as the peer's description.
 */
class RenameFileTask extends BackgroundTask
{
  final TransActivity activity;
  private final String url;
  private final File tmpFile;
  private final File targetFile;
  private final JunkItem peer;
  
  RenameFileTask(TransActivity activity, String url, File tmpFile, File targetFile, JunkItem peer)
  {
    this.activity = activity;
    this.url = url;
    this.tmpFile = tmpFile;
    this.targetFile = targetFile;
    this.peer = peer;
  }

  @Override
protected Object doInBackground(Object[] params)
  {
    return download((String[])params);
  }

  protected Boolean download(String[] params)
  {
    // Progress callbacks go to a no-op listener; only the final Boolean result matters.
    return FileCopier.copy(this.url, this.tmpFile, false, true, new EmptyProgressListener(this));
  }

  protected void onTransferDone(Boolean success)
  {
    super.onPostExecute(success);
    // Auto-unboxing requires copy to return a non-null Boolean.
    if (success)
    {
      this.tmpFile.renameTo(this.targetFile);
      this.peer.setDescription(this.targetFile.getAbsolutePath());
    }
  }

  @Override
protected void onPostExecute(Object result)
  {
    // Bridges the untyped callback to the Boolean handler.
    onTransferDone((Boolean)result);
  }

  @Override
protected void onCancelled()
  {
    super.onCancelled();
  }

}
