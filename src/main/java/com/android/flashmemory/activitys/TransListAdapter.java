/*
 * Shows the activity's pending and stored transfer lists as trans_list_item rows, with pending
 * entries first and each list in reverse order. Each row reuses a FileViewHolder kept in the
 * view's tag. The item's state picks the status icon, status text and progress. errorCode "0"
 * decides whether the subtitle shows the normal or the failed speed text.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.flashmemory.AppConstants;
import com.android.flashmemory.R;
import com.android.flashmemory.media.HistoryItem;

import java.util.List;

public class TransListAdapter extends BaseAdapter
{
  TransActivity activity;

  public TransListAdapter(TransActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return this.activity.getItemCount() + this.activity.getPendingCount();
  }

  @Override
  public Object getItem(int position)
  {
    // No item or id is exposed; getView looks up items from the activity itself.
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    return 0L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    HistoryItem item = null;
    FileViewHolder holder = null;
    int pendingCount = this.activity.getPendingCount();
    // Positions are read from the end of each list. With 2 pending and 3 stored items, positions 0
    // and 1 give pending indices 1 and 0, and positions 2 to 4 give item indices 2, 1 and 0.
    if (position < pendingCount)
    {
      List pendingItems = this.activity.getPendingItems();
      item = (HistoryItem)pendingItems.get(pendingCount - position - 1);
    }
    else
    {
      List items = this.activity.getItems();
      item = (HistoryItem)items.get(pendingCount + this.activity.getItems().size() - position - 1);
    }
    // A recycled row keeps its holder in the tag, so the view lookups below run only when a row is
    // first inflated.
    if (convertView != null)
    {
      holder = (FileViewHolder)convertView.getTag();
    }
    else
    {
      holder = new FileViewHolder(this);
      convertView = this.activity.inflater.inflate(R.layout.trans_list_item, null);
      holder.nameView = ((TextView)convertView.findViewById(R.id.listLabelCaption));
      holder.iconView = ((ImageView)convertView.findViewById(R.id.listIconImage));
      holder.sizeView = ((TextView)convertView.findViewById(R.id.listLabelDescription));
      holder.dateView = ((TextView)convertView.findViewById(R.id.listLabelSubtitle));
      holder.progressBar = ((ProgressBar)convertView.findViewById(R.id.files_progress_bar));
      holder.percentView = ((TextView)convertView.findViewById(R.id.percent_progress_view));
      holder.statusView = ((TextView)convertView.findViewById(R.id.listLabelName));
      convertView.setTag(holder);
    }
    if (item != null)
    {
      // The percentage label starts hidden, and only the idle and busy states make it visible
      // again. This way a recycled row does not keep a stale percent.
      holder.nameView.setVisibility(View.INVISIBLE);
      // icon_trans_wait stays the icon for the idle, busy and unmatched states.
      int iconRes = R.drawable.icon_trans_wait;
      if (item.getState() == AppConstants.STATE_IDLE)
      {
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText("0%");
      }
      else if (item.getState() == AppConstants.STATE_BUSY)
      {
        // A zero size counts as 100%, which avoids dividing by zero. Otherwise 512 of 2048 bytes
        // gives 51200 / 2048 = 25.
        int percent = item.size == 0L ? 100 : Long.valueOf(100L * item.transferredSize / item.size).intValue();
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(percent + "%");
        holder.progressBar.setProgress(percent);
        holder.percentView.setText(R.string.trans_state_running);
      }
      else if (item.getState() == AppConstants.STATE_PAUSED)
      {
        // In state STATE_PAUSED, errorCode "0" picks the done icon and any other code picks the
        // error icon. Both show full progress and the same done text.
        if (item.errorCode.equals("0"))
        {
          iconRes = R.drawable.icon_trans_done;
          holder.percentView.setText(R.string.trans_state_done);
          holder.progressBar.setProgress(100);
        }
        else
        {
          iconRes = R.drawable.icon_trans_error;
          holder.percentView.setText(R.string.trans_state_done);
          holder.progressBar.setProgress(100);
        }
      }
      else if (item.getState() == AppConstants.STATE_DONE)
      {
        iconRes = R.drawable.icon_trans_stopped;
        holder.percentView.setText(R.string.trans_state_stopped);
        int percent = item.size == 0L ? 100 : Long.valueOf(100L * item.transferredSize / item.size).intValue();
        holder.progressBar.setProgress(percent);
      }
      else
      {
        holder.percentView.setText(this.activity.getText(R.string.trans_state_waiting));
      }
      holder.iconView.setImageResource(iconRes);
      holder.iconView.setOnClickListener(new FileOpenListener(this, item));
      holder.sizeView.setText(item.sizeText);
      // The subtitle shows the waiting text for idle rows, the speed for other rows with errorCode
      // "0", and the failed-speed text otherwise.
      if (item.errorCode.equals("0"))
      {
        if (item.getState() == AppConstants.STATE_IDLE)
          holder.dateView.setText(this.activity.getString(R.string.trans_state_waiting));
        else
          holder.dateView.setText(this.activity.getString(R.string.trans_speed) + " " + item.speed);
      }
      else
      {
        holder.dateView.setText(this.activity.getString(R.string.trans_failed_speed) + " " + item.speed);
      }
    }
    holder.statusView.setText(item.getName());
    return convertView;
  }
}
