/*
 * Gives every item in the activity's list state 2 and records it in history. It adds to the app's
 * use count and stored bytes, then refreshes the screen after each item.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.storage.HistoryStore;

import java.util.Iterator;

class MarkTasksDoneRunnable
  implements Runnable
{
  final TransActivity activity;
  
  MarkTasksDoneRunnable(TransActivity activity)
  {
    this.activity = activity;
  }

  @Override
public void run()
  {
    Iterator iterator = this.activity.items.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      HistoryItem item = (HistoryItem)iterator.next();
      // Null entries are skipped. Each non-null entry posts its own setupGuide call 500 ms later,
      // so n items schedule n calls.
      if (item != null)
      {
        item.state = 2;
        HistoryStore.getInstance(this.activity.getApplicationContext()).addHistory(item);
        this.activity.app.addUseCount();
        this.activity.app.addStoredBytes(item.getSize());
        this.activity.refreshStatus();
        if (this.activity.adapter != null)
          this.activity.adapter.notifyDataSetChanged();
        this.activity.listView.postDelayed(new DelayedRefreshRunnable(this), 500L);
      }
    }
  }
 
}
