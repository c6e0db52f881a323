/*
 * Delayed callback posted from MarkTasksDoneRunnable that runs the owning activity's setupGuide
 * when it fires.
 */
package com.android.flashmemory.activitys;

class DelayedRefreshRunnable
  implements Runnable
{
  final MarkTasksDoneRunnable owner;
  
  DelayedRefreshRunnable(MarkTasksDoneRunnable runnable)
  {
    this.owner = runnable;
  }

  @Override
public void run()
  {
    this.owner.activity.setupGuide();
  }
}
