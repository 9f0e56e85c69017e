/*
 * Feeds the hour ruler of the grid: one item per whole hour from mListStart to mListEnd, each
 * given a fixed hour width, a clock-scale background and a time label. The constructor fixes the
 * time bounds and the pixel measures read by callers (pxOffset, totalWidth). time2px, getTime and
 * timeIn convert between times and scroll pixels measured from mStart.
 */
package com.quaratro.guiatvandroid.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;

public class MobileGridScaleAdapter extends RecyclerView.Adapter<MobileGridScaleAdapter.ViewHolder>
{
  Context mContext;

  public static class ViewHolder extends RecyclerView.ViewHolder
  {
    TextView hour;
    Long mListStart;

    public ViewHolder(View itemView, Long listStart)
    {
      super(itemView);
      ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
      // Width is set in code, so every hour item gets the same pixel width whatever the layout
      // file says.
      layoutParams.width = Drawables.getScaleHourWidth(itemView.getContext());
      itemView.setLayoutParams(layoutParams);
      // setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        itemView.setBackground(new BitmapDrawable(itemView.getResources(), Drawables.getClockScale(itemView.getContext())));
      else
        itemView.setBackgroundDrawable(new BitmapDrawable(Drawables.getClockScale(itemView.getContext())));
      hour = (TextView) itemView.findViewById(R.id.hour);

      mListStart = listStart;
    }

    public void populate(Integer position)
    {
      // The label time is half an hour past the item's start, so with mListStart at 18:30, item 0
      // shows 19:00 and item 1 shows 20:00.
      hour.setText(DateTime.HH_ii(mListStart + (3600000 * position) + (3600000 / 2)));
    }
  }

  Long mNow, mStart, mEnd, mListStart, mListEnd;
  public Integer itemCount, pxOffset, pxMoved, totalWidth;

  public MobileGridScaleAdapter(Context context, Long now, Integer width)
  {
    mContext = context;
    mNow = now;

    mStart = DateTime.unix2SelectedHour(now, "00:00:00");
    mEnd = DateTime.unix2SelectedHour(mStart, "00:00:00", 3);
    mListStart = DateTime.unix2SelectedHour(mStart, "18:30:00", -1);
    mListEnd = DateTime.unix2SelectedHour(mEnd, "05:30:00");
    // Whole hours, truncated by long division before rounding.
    itemCount = Math.round((mListEnd - mListStart) / 3600000);
    pxOffset = Math.round((mStart - mListStart) / 60000) * Drawables.getMinuteLen(context) - ((width / 2) - 1);
    // Pixel length of mStart to mEnd plus one view width.
    totalWidth = Math.round((mEnd - mStart) / 60000) * Drawables.getMinuteLen(context) + width;
  }

  @Override public MobileGridScaleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_grid_scale_item, parent, false);

    return new MobileGridScaleAdapter.ViewHolder(itemView, mListStart);
  }

  @Override public void onBindViewHolder(MobileGridScaleAdapter.ViewHolder holder, int position)
  {
    holder.populate(position);
  }

  @Override public int getItemCount()
  {
    return itemCount;
  }

  public Integer getTotalWidth()
  {
    return totalWidth;
  }

  public Long getTime(Integer px)
  {
    return mStart + px / Drawables.getMinuteLen(mContext) * 60000L;
  }

  public Integer time2px(Long t)
  {
    if (t == null) return 0;
    // Null maps to pixel 0; minutes are truncated, so the result is a multiple of the minute
    // length.
    return Math.round((t - mStart) / 60000) * Drawables.getMinuteLen(mContext);
  }

  // times outside the grid range fall back to the current time
  public Long timeIn(Long time)
  {
    return time < mStart || time > mEnd ? DateTime.unixTime() : time;
  }
}
