/*
 * No-op ResultCallback passed to RenameFileTask's download; both the id result and the path result
 * are accepted and discarded.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.util.ResultCallback;

class EmptyProgressListener
  implements ResultCallback
{
  final RenameFileTask task;
  
  EmptyProgressListener(RenameFileTask task)
  {
    this.task = task;
  }

@Override
public void onIdResult(long result)
{
  }
  
@Override
public void onPathResult(String path)
{
  }
}
