/*
 * Runnable that TransReceiver posts with a delay; it calls resumeTransfer on the receiver's
 * activity.
 */
package com.android.flashmemory.activitys;

class DelayedReconnectRunnable
  implements Runnable
{
  final TransReceiver owner;
  
  DelayedReconnectRunnable(TransReceiver receiver)
  {
    this.owner = receiver;
  }

  @Override
public void run()
  {
    this.owner.activity.resumeTransfer();
  }
}
