package com.android.flashmemory.activitys;

/**
 * Posted by MarkTasksDoneRunnable. After the delay it runs setupGuide on the owning TransActivity.
 */
class DelayedRefreshRunnable
  implements Runnable
{
  final MarkTasksDoneRunnable owner;
  
  DelayedRefreshRunnable(MarkTasksDoneRunnable paramMarkTasksDoneRunnable)
  {
    this.owner = paramMarkTasksDoneRunnable;
  }

  @Override
public void run()
  {
    this.owner.activity.setupGuide();
  }
}
