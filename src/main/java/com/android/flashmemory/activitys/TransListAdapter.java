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

/**
 * Adapter for TransActivity's transfer list. Pending items fill the first rows, then the
 * activity's items, each block shown in reverse list order.
 */
public class TransListAdapter extends BaseAdapter
{
  TransActivity activity;

  public TransListAdapter(TransActivity paramTransActivity)
  {
    this.activity = paramTransActivity;
  }

  @Override
  public int getCount()
  {
    // getItemCount must equal getItems().size(), or getView's index math runs out of range.
    return this.activity.getItemCount() + this.activity.getPendingCount();
  }

  @Override
  public Object getItem(int paramInt)
  {
    // Rows are not looked up by item or id; these always return null and 0.
    return null;
  }

  @Override
  public long getItemId(int paramInt)
  {
    return 0L;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    HistoryItem item = null;
    FileViewHolder holder = null;
    int i = this.activity.getPendingCount();
    if (paramInt < i)
    {
      List localList2 = this.activity.getPendingItems();
      // Pending rows are reversed. With 3 pending, position 0 shows index 2 and position 2 shows
      // index 0.
      int j = i - paramInt;
      item = (HistoryItem)localList2.get(j - 1);
    }
    else
    {
      List localList1 = this.activity.getItems();
      // Later rows are reversed too. With 3 pending and 5 items, position 3 maps to 3+5-3-1 = 4
      // and position 7 maps to 0.
      item = (HistoryItem)localList1.get(i + this.activity.getItems().size() - paramInt - 1);
    }
    // Recycled rows reuse the holder stored in the tag. New rows are inflated and tagged once.
    if (paramView != null)
    {
      holder = (FileViewHolder)paramView.getTag();
    }
    else
    {
      holder = new FileViewHolder(this);
      paramView = this.activity.inflater.inflate(R.layout.trans_list_item, null);
      holder.nameView = ((TextView)paramView.findViewById(R.id.listLabelCaption));
      holder.iconView = ((ImageView)paramView.findViewById(R.id.listIconImage));
      holder.sizeView = ((TextView)paramView.findViewById(R.id.listLabelDescription));
      holder.dateView = ((TextView)paramView.findViewById(R.id.listLabelSubtitle));
      holder.progressBar = ((ProgressBar)paramView.findViewById(R.id.files_progress_bar));
      holder.percentView = ((TextView)paramView.findViewById(R.id.percent_progress_view));
      holder.statusView = ((TextView)paramView.findViewById(R.id.listLabelName));
      paramView.setTag(holder);
    }
    if (item != null)
    {
      // The percent label stays hidden unless the state is idle or busy.
      holder.nameView.setVisibility(View.INVISIBLE);
      int l = 2130837898;
      if (item.getState() == AppConstants.STATE_IDLE)
      {
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText("0%");
      }
      else if (item.getState() == AppConstants.STATE_BUSY)
      {
        // Multiplies before dividing to keep integer precision, and shows a zero total as 100.
        // Example: 512 of 2048 bytes gives 25.
        int i1 = item.size == 0L ? 100 : Long.valueOf(100L * item.transferredSize / item.size).intValue();
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(i1 + "%");
        holder.progressBar.setProgress(i1);
        holder.percentView.setText(2131231051);
      }
      else if (item.getState() == AppConstants.STATE_PAUSED)
      {
        // errorCode must be non-null. Its value only picks the icon; text and full bar are the
        // same.
        boolean bool = item.errorCode.equals("0");
        if (bool)
        {
          l = 2130837901;
          holder.percentView.setText(2131231050);
          holder.progressBar.setProgress(100);
        }
        else
        {
          l = 2130837900;
          holder.percentView.setText(2131231050);
          holder.progressBar.setProgress(100);
        }
      }
      else if (item.getState() == AppConstants.STATE_DONE)
      {
        l = 2130837899;
        holder.percentView.setText(2131231052);
        // Done rows use the same formula, so a partial finish shows its real fraction.
        int i1 = item.size == 0L ? 100 : Long.valueOf(100L * item.transferredSize / item.size).intValue();
        holder.progressBar.setProgress(i1);
      }
      else
      {
        holder.percentView.setText(this.activity.getText(2131230948));
      }
      holder.iconView.setImageResource(l);
      // A new listener on every bind, so a recycled row's icon opens the item it now shows.
      holder.iconView.setOnClickListener(new FileOpenListener(this, item));
      holder.sizeView.setText(item.sizeText);
      if (item.errorCode.equals("0"))
      {
        if (item.getState() == AppConstants.STATE_IDLE)
          holder.dateView.setText(this.activity.getString(2131230948));
        else
          holder.dateView.setText(this.activity.getString(2131230928) + " " + item.speed);
      }
      else
      {
        holder.dateView.setText(this.activity.getString(2131230927) + " " + item.speed);
      }
    }
    // This runs outside the null check, so both lists must hold no null entries.
    holder.statusView.setText(item.getName());
    return paramView;
  }
}
