package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;

import java.io.File;

/**
 * Copies the source file in the background. On success it renames the file to the target and
 * stores the target's absolute path as the peer's description.
 */
class RenameFileTask extends BackgroundTask
{
  final TransActivity activity;
  private final String taskName;
  private final File sourceFile;
  private final File targetFile;
  private final JunkItem peer;
  
  RenameFileTask(TransActivity paramTransActivity, String paramString, File paramFile1, File paramFile2, JunkItem paramJunkItem)
  {
    this.activity = paramTransActivity;
    this.taskName = paramString;
    this.sourceFile = paramFile1;
    this.targetFile = paramFile2;
    this.peer = paramJunkItem;
  }

  @Override
protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return transferFile((String[])paramArrayOfObject);
  }

  protected Boolean transferFile(String[] paramArrayOfString)
  {
    // Progress callbacks go to a no-op listener; only the final Boolean result matters.
    return FileCopier.copy(this.taskName, this.sourceFile, false, true, new EmptyProgressListener(this));
  }

  protected void onTransferDone(Boolean paramBoolean)
  {
    super.onPostExecute(paramBoolean);
    // Auto-unboxing requires copy to return a non-null Boolean.
    if (paramBoolean)
    {
      this.sourceFile.renameTo(this.targetFile);
      this.peer.setDescription(this.targetFile.getAbsolutePath());
    }
  }

  @Override
protected void onPostExecute(Object paramObject)
  {
    // Bridges the untyped callback to the Boolean handler.
    onTransferDone((Boolean)paramObject);
  }

  @Override
protected void onCancelled()
  {
    super.onCancelled();
  }

}
