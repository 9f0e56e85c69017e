/*
 * Builds the rows of a channel-by-channel TV grid. Each row shows a channel's logo, the show
 * airing at the grid's current time, and a horizontal strip of that channel's shows laid out in
 * pixels. Binding a row reuses the channel's span list from the static mTvshowPositions, or
 * requests the schedule over Http; the listener then turns it into contiguous time and pixel spans
 * and calls filltvshowInfo. scrollToPosition stores pxMoved and makes every created row pick its
 * current show (changeShow) and realign its strip (moveList). The span cache and the per-channel
 * search cursors are static, so every row and adapter instance shares them until forceRefresh.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.ChannelActivity;
import com.quaratro.guiatvandroid.EmisionActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.helpers.NoScrollLinearLayoutManager;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MobileGridAdapterNew extends RecyclerView.Adapter<MobileGridAdapterNew.ViewHolder>
{
  /**
   * Span lists keyed by channel id, filled by the load listener and read by every row; because it
   * is static it survives row recycling and adapter re-creation, and only forceRefresh replaces
   * it.
   */
  static HashMap<Integer, ArrayList<TvshowPosition>> mTvshowPositions = new HashMap<>();
  ArrayList<Channel> mTvChannels;
  Context mContext;
  String mWhere;
  Integer mWhereId;
  /**
   * mStart is the time at scroll pixel 0 (see getTime); mListStart and mListEnd are the time
   * limits of every span list, whose pixel 0 lies at mListStart.
   */
  Long mStart, mEnd,
      mListStart, mListEnd;
  /**
   * Pixel of a span list that lines up with a strip's left edge when nothing has scrolled: the
   * distance from mListStart to mStart, less just under half the view width.
   */
  Integer pxOffset;
  /**
   * Horizontal scroll in pixels set by scrollToPosition; getTime(pxMoved) gives the time a row's
   * header shows, and pxOffset + pxMoved gives the pixel its strip aligns to.
   */
  Integer pxMoved = 0;

  /**
   * Every holder ever created is kept here and never removed, so scroll changes and forceRefresh
   * reach all of them.
   */
  ArrayList<ViewHolder> viewHolders = new ArrayList<>();

  public static class ViewHolder extends RecyclerView.ViewHolder
  {
    /**
     * Per-channel search cursors for changeShow and scrollMinigrid; populate clears them for one
     * channel and forceRefresh clears them all.
     */
    private static HashMap<Integer, Minitime> MinitimePositions = new HashMap<>();
    private static HashMap<Integer, Minipx> MinipxPositions = new HashMap<>();
    /**
     * Tag key holding the channel a row is bound to; filltvshowInfo compares it with the channel
     * of a response so that a late answer for a recycled row is dropped.
     */
    private static final Integer CHANNEL_ID = R.id.channel;
    Integer mChannelId;
    TvShow mTvShow;
    Handler handler = new Handler(Looper.getMainLooper());

    View overlay;
    TextView title_text, subtitle_text, duration, hour;
    View vos, live, click;
    RecyclerView mMinigrid;
    public ImageView mLogo;
    public ImageView show_image;

    MobileGridAdapterNew mAdapter;

    public static void forceRefresh()
    {
      MinitimePositions = new HashMap<>();
      MinipxPositions = new HashMap<>();
    }

    public ViewHolder(View itemView, MobileGridAdapterNew adapter)
    {
      super(itemView);
      itemView.setTag(0);
      ViewCompat.setElevation(itemView.findViewById(R.id.tvshow_row), 4);

      mAdapter = adapter;
      mLogo = (ImageView) itemView.findViewById(R.id.channel_logo);
      title_text = (TextView) itemView.findViewById(R.id.title_text);
      subtitle_text = (TextView) itemView.findViewById(R.id.subtitle_text);
      duration = (TextView) itemView.findViewById(R.id.duration);
      hour = (TextView) itemView.findViewById(R.id.hour);
      mMinigrid = (RecyclerView) itemView.findViewById(R.id.mini_list);
      mMinigrid.setHasFixedSize(false);
      mMinigrid.setLayoutManager(new NoScrollLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
      mMinigrid.setAdapter(new GridTvshowsAdapter());
      show_image = (ImageView) itemView.findViewById(R.id.tvshow_thumb);
      show_image.setVisibility(View.GONE);
      overlay = itemView.findViewById(R.id.grid_item_overlay);
      click = itemView.findViewById(R.id.channel_click);
      live = itemView.findViewById(R.id.live);
      vos = itemView.findViewById(R.id.vos);

      mLogo.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View view)
        {
          if (mChannelId == null) return;
          ChannelActivity.opening(itemView.getContext(), mChannelId);
        }
      });

      final ViewHolder holder = this;
      click.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View view)
        {
          // mTvShow is only set by changeShow, so before the first fill a click opens nothing.
          if (mChannelId == null || mTvShow == null) return;
          EmisionActivity.opening((Activity) itemView.getContext(), mTvShow, holder);
        }
      });
    }

    /**
     * Removing the channel's cursors makes the next changeShow and scrollMinigrid search from
     * index 0, and the reset cursor time equals mListStart, which forces changeShow to redraw the
     * header even when index 0 is the match. The strip stays hidden until filltvshowInfo has
     * scrolled it; without cached spans the overlay covers the row while Http loads them.
     */
    public void populate(final Integer channelId)
    {
      MinipxPositions.remove(channelId);
      MinitimePositions.remove(channelId);
      itemView.setTag(CHANNEL_ID, channelId);
      mChannelId = channelId;
      mMinigrid.setVisibility(View.INVISIBLE);
      ChannelHandler channelHandler = ChannelHandler.instance(itemView.getContext());
      Channel channel = channelHandler.getChannel(channelId);
      channel.getLogo(itemView.getContext(), mLogo);
      if (mTvshowPositions.get(itemView.getTag(CHANNEL_ID)) != null)
      {
        overlay.setVisibility(View.GONE);
        filltvshowInfo(channelId);
      }
      else try
      {
        overlay.setVisibility(View.VISIBLE);
        // The listener captures the channel id from the tag at request time, so its result is
        // stored under the requested channel even if the row is rebound meanwhile.
        Http.getChannel(itemView.getContext(), channelId, false,
            new TvshowsResponseHandler(itemView.getContext(), new OnTvshowListLoadListener(itemView.getContext(), (Integer) itemView.getTag(CHANNEL_ID), this)));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }

    }

    public void filltvshowInfo(final Integer channelId)
    {
      if (itemView == null) return;
      Integer channel_id = ((Integer) itemView.getTag(CHANNEL_ID));
      // Drops fills for a channel this row no longer shows, such as a response arriving after
      // recycling or after forceRefresh cleared the tag.
      if (channel_id == null || !channel_id.equals(channelId)) return;
      changeShow();
      if (mMinigrid != null)
      {
        mMinigrid.setVisibility(View.INVISIBLE);
        GridTvshowsAdapter adapter = (GridTvshowsAdapter) mMinigrid.getAdapter();
        ArrayList<TvshowPosition> channelPositions = mTvshowPositions.get(mChannelId);
        if (adapter != null && channelPositions != null) adapter.update(channelPositions);
        // Scrolling is deferred to a posted runnable after the strip adapter receives its new
        // items; only then is the strip shown and the overlay hidden. The context must be an
        // Activity for runOnUiThread.
        mMinigrid.post(new Runnable()
        {
          @Override public void run()
          {
            Context context = itemView.getContext();
            if (context != null) ((Activity) context).runOnUiThread(new Runnable()
            {
              @Override public void run()
              {
                scrollMinigrid();
                if (mMinigrid != null) mMinigrid.setVisibility(View.VISIBLE);
                if (overlay != null) overlay.setVisibility(View.GONE);
              }
            });
          }
        });

      }
    }

    /**
     * Aligns the strip so pixel pxOffset + pxMoved of the channel's span list sits at its left
     * edge. From the cursor's last index it walks forward if the pixel grew and backward if it
     * shrank, stopping at the span whose [pxStart, pxEnd) holds the pixel; if none does, the old
     * index stays. Example: pxStart 600 and pxNow 661 give offset -61, drawing that span 61 px
     * left of the edge.
     */
    private void scrollMinigrid()
    {
      if (itemView == null || itemView.getTag(CHANNEL_ID) == null) return;
      Integer channel_id = (Integer) itemView.getTag(CHANNEL_ID);
      if (MinipxPositions == null || mAdapter == null || mTvshowPositions == null || mTvshowPositions.get(channel_id) == null) return;
      if (!MinipxPositions.containsKey(channel_id)) MinipxPositions.put(channel_id, new Minipx(0, 0));
      Minipx miniPos = MinipxPositions.get(channel_id);
      Integer pxNow = mAdapter.pxOffset + mAdapter.pxMoved;
      ArrayList<TvshowPosition> channelPositions = mTvshowPositions.get(channel_id);
      // search forwards or backwards from the last known position, depending on scroll direction
      if (!pxNow.equals(miniPos.pxPosition)) for (Integer x = miniPos.position; pxNow > miniPos.pxPosition ? x < channelPositions.size() : x >= 0; x = (pxNow > miniPos.pxPosition ? x + 1 : x - 1))
        if (x < channelPositions.size() && channelPositions.get(x).pxStart <= pxNow && channelPositions.get(x).pxEnd > pxNow)
        {
          miniPos.position = x;
          break;
        }
      // The cursor records this pixel even when no span matched, so the next call judges its walk
      // direction against it.
      miniPos.pxPosition = pxNow;
      if (miniPos.position >= 0 && miniPos.position <= channelPositions.size() && channelPositions.get(miniPos.position) != null)
        ((LinearLayoutManager) mMinigrid.getLayoutManager()).scrollToPositionWithOffset(miniPos.position, channelPositions.get(miniPos.position).pxStart - pxNow);
    }

    public void moveList()
    {
      mMinigrid.setVisibility(View.INVISIBLE);
      scrollMinigrid();
      mMinigrid.setVisibility(View.VISIBLE);
    }

    /**
     * Puts in the row header the show airing at getTime(pxMoved), using the same
     * forward-or-backward cursor walk as scrollMinigrid but over each span's [mStart, mEnd) times.
     * Text, thumbnail, badges and the strip's selection are rewritten only when the found index
     * differs from the cursor's, or when the cursor still holds its initial time mListStart.
     */
    public void changeShow()
    {
      if (itemView == null || itemView.getTag(CHANNEL_ID) == null) return;
      Integer channel_id = (Integer) itemView.getTag(CHANNEL_ID);
      if (MinitimePositions == null || mAdapter == null) return;
      if (!MinitimePositions.containsKey(channel_id)) MinitimePositions.put(channel_id, new Minitime(0, mAdapter.mListStart));
      Minitime miniTime = MinitimePositions.get(channel_id);
      Long timeNow = mAdapter.getTime(mAdapter.pxMoved);
      ArrayList<TvshowPosition> channelPositions = mTvshowPositions.get(channel_id);
      if (miniTime == null || timeNow == null || channelPositions == null) return;
      if (!timeNow.equals(miniTime.time))
      {
        for (Integer x = miniTime.position; timeNow > miniTime.time ? x < channelPositions.size() : x >= 0; x = (timeNow > miniTime.time ? x + 1 : x - 1))
          if (x < channelPositions.size() && channelPositions.get(x) != null && channelPositions.get(x).mStart <= timeNow && channelPositions.get(x).mEnd > timeNow)
          {
            if (!miniTime.position.equals(x) || miniTime.time.equals(mAdapter.mListStart))
            {
              if (mMinigrid != null && mMinigrid.getAdapter() != null) ((GridTvshowsAdapter) mMinigrid.getAdapter()).selectViewholder(x);

              miniTime.position = x;
              TvShow tvShow = channelPositions.get(x).mTvShow;
              // Gap and edge spans carry no show, so the header says there is no emission and the
              // thumbnail and badges are hidden.
              if (tvShow == null)
              {
                title_text.setText(R.string.no_emission);
                subtitle_text.setText("");
                duration.setText("");
                hour.setText("");
                show_image.setVisibility(View.GONE);
                live.setVisibility(View.GONE);
                vos.setVisibility(View.GONE);
              }
              else
              {
                title_text.setText(tvShow.getName());
                subtitle_text.setText(tvShow.getSubname());
                duration.setText(tvShow.getDuration(itemView.getContext()));
                hour.setText(tvShow.getStartTime(itemView.getContext()));
                // Thumbnail visibility is decided by Http.showOnConditionalNetwork applied to the
                // list-thumbs preference.
                if (Http.showOnConditionalNetwork(itemView.getContext(), AppSharedPreferences.listThumbs(itemView.getContext())))
                {
                  show_image.setVisibility(View.VISIBLE);
                  tvShow.putThumb(itemView.getContext(), show_image);
                }
                else
                  show_image.setVisibility(View.GONE);
                live.setVisibility(tvShow.getLive() ? View.VISIBLE : View.GONE);
                vos.setVisibility(tvShow.getVos() ? View.VISIBLE : View.GONE);
              }
              // Used by the row's click to open this show; an empty span stores null, which makes
              // the click do nothing.
              mTvShow = tvShow;

            }
            break;
          }
      }
      // Updated even when no span holds the time, so the next walk direction is judged from this
      // call.
      miniTime.time = timeNow;
    }

    /**
     * Cursor for changeShow: the span index last shown and the time it was found for.
     */
    private static class Minitime
    {
      public Integer position;
      public Long time;

      Minitime(Integer p, Long t)
      {
        position = p;
        time = t;
      }
    }

    /**
     * Cursor for scrollMinigrid: the entry index last found and the pixel it was found for.
     */
    private static class Minipx
    {
      public Integer position, pxPosition;

      Minipx(Integer p, Integer px)
      {
        position = p;
        pxPosition = px;
      }
    }
  }

  /**
   * Receives one channel's schedule, converts it into spans covering mListStart to mListEnd,
   * stores them in the shared cache, and then asks the row to fill itself on the UI thread.
   */
  private static class OnTvshowListLoadListener implements TvshowsResponseHandler.OnListLoadListener
  {
    Integer mChannelId;
    ViewHolder mViewholder;
    Context mContext;

    OnTvshowListLoadListener(Context context, Integer channelId, ViewHolder viewHolder)
    {
      mChannelId = channelId;
      mViewholder = viewHolder;
      mContext = context;
    }

    /**
     * Starts with an empty span at pixel 0 and time mListStart. Only shows starting after
     * mListStart and ending before mListEnd are placed; earlier ones are skipped, and the first
     * show ending at or after mListEnd stops the walk. Example, with mListStart before 20:00:
     * shows 20:00-21:00 and 21:30-22:00 yield an empty span to 20:00, the first show, a gap
     * 21:00-21:30, the second show, and an empty span to mListEnd.
     */
    @Override public void OnListLoadSet(ArrayList<TvShow> lista, Boolean fromCache)
    {
      ArrayList<TvshowPosition> positions = new ArrayList<>();
      int y = 0;
      positions.add(new TvshowPosition(null, mViewholder.mAdapter.mListStart, 0, y++));
      // gaps between consecutive shows are filled with empty positions
      int x = 0;
      while (x < lista.size())
      {
        if (lista.get(x).getStart() > mViewholder.mAdapter.mListStart && lista.get(x).getEnd() < mViewholder.mAdapter.mListEnd)
        {
          TvshowPosition p = positions.get(positions.size() - 1);
          TvShow tvShow = null;
          Long start = lista.get(x).getStart();
          if (p.mTvShow != null && p.mTvShow.getEnd() < lista.get(x).getStart())
          {
            // The previous show ended before this one starts, so a gap span is inserted from the
            // end of the previous list entry; x does not advance, so the same show is placed on
            // the next pass.
            start = lista.get(x - 1).getEnd();
          }
          else
            tvShow = lista.get(x++);

          // Each new span starts at the previous span's end in both time and pixels; a previous
          // show running past this start is cut here.
          p.setEnd(mContext, start);
          positions.add(new TvshowPosition(tvShow, start, p.pxEnd, y++));
          continue;
        }
        if (lista.get(x).getEnd() >= mViewholder.mAdapter.mListEnd) break;
        x++;
      }

      // A trailing show is closed at its own end and followed by an empty span. That last span, or
      // the lone first span when nothing was placed, is stretched to mListEnd.
      TvshowPosition p = positions.get(positions.size() - 1);
      if (p.mTvShow != null)
      {
        p.setEnd(mContext, p.mTvShow.getEnd());
        positions.add(new TvshowPosition(null, p.mEnd, p.pxEnd, y++));
        p = positions.get(positions.size() - 1);
      }
      p.setEnd(mContext, mViewholder.mAdapter.mListEnd);

      mTvshowPositions.put(mChannelId, positions);
      ((Activity) mViewholder.itemView.getContext()).runOnUiThread(new Runnable()
      {
        @Override public void run()
        {

          mViewholder.filltvshowInfo(mChannelId);
        }
      });
    }

    /**
     * On failure the channel gets one empty span over the whole list, so the row shows no emission
     * and filltvshowInfo still hides the overlay.
     */
    @Override public void OnListFailureSet(String errortext, Integer errorstatus)
    {
      ArrayList<TvshowPosition> positions = new ArrayList<>();
      positions.add(new TvshowPosition(null, mViewholder.mAdapter.mListStart, 0, 0));
      TvshowPosition p = positions.get(positions.size() - 1);
      p.setEnd(mContext, mViewholder.mAdapter.mListEnd);

      mTvshowPositions.put(mChannelId, positions);
      ((Activity) mViewholder.itemView.getContext()).runOnUiThread(new Runnable()
      {
        @Override public void run()
        {

          mViewholder.filltvshowInfo(mChannelId);
        }
      });
    }
  }

  /**
   * One span of a channel's strip: its show (null for empty time), its time range and its pixel
   * range. mEnd, min, mWidth and pxEnd are set only by setEnd.
   */
  public static class TvshowPosition
  {
    TvShow mTvShow;
    Integer min;
    Integer mWidth = 0;
    Long mStart = 0L;
    Long mEnd;
    Integer pxStart;
    Integer pxEnd;
    Integer mPosition;

    TvshowPosition(TvShow tvshow, Long start, Integer pxstart, Integer position)
    {
      super();
      mTvShow = tvshow;
      mStart = start;
      pxStart = pxstart;
      mPosition = position;
    }

    /**
     * Width is whole minutes, truncated by long division, times the minute length; 90 minutes at 4
     * px gives 360 px. The next span uses this pxEnd as its pxStart.
     */
    public void setEnd(Context context, Long end)
    {
      mEnd = end;
      min = Math.round((mEnd - mStart) / 60000);
      mWidth = min * Drawables.getMinuteLen(context);
      pxEnd = pxStart + mWidth;
    }
  }

  /**
   * Resets the shared cursors and loads channels before computing the time bounds; mWhere must not
   * be null, because getChannels switches on it.
   */
  public MobileGridAdapterNew(Context context, String where, Integer whereId, Long now, Integer width)
  {
    mContext = context;
    mWhere = where;
    mWhereId = whereId;
    ViewHolder.forceRefresh();
    getChannels();

    mStart = DateTime.unix2SelectedHour(now, "00:00:00");
    mEnd = DateTime.unix2SelectedHour(mStart, "00:00:00", 3);
    mListStart = DateTime.unix2SelectedHour(mStart, "19:00:00", -1);
    mListEnd = DateTime.unix2SelectedHour(mEnd, "05:00:00");
    // Example: with 300 minutes between mListStart and mStart, a 4 px minute and width 1080,
    // pxOffset is 1200 - 539 = 661.
    pxOffset = Math.round((mStart - mListStart) / 60000) * Drawables.getMinuteLen(context) - ((width / 2) - 1);
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_grid_tvshow_item, parent, false);

    viewHolders.add(new ViewHolder(itemView, this));
    return viewHolders.get(viewHolders.size() - 1);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position)
  {
    holder.populate(mTvChannels.get(position).getId());
  }

  @Override public int getItemCount()
  {
    return mTvChannels == null ? 0 : mTvChannels.size();
  }

  /**
   * Integer division rounds px down to whole minutes: px 250 with a 4 px minute gives mStart + 62
   * minutes.
   */
  public Long getTime(Integer px)
  {
    return mStart + px / Drawables.getMinuteLen(mContext) * 60000L;
  }

  /**
   * Drops cached spans and cursors, reloads the channel list, and clears each holder's bound
   * channel, so filltvshowInfo ignores responses still pending for old bindings. Rebinding then
   * refetches, and the current scroll is reapplied.
   */
  public void forceRefresh()
  {
    mTvshowPositions = new HashMap<>();
    ViewHolder.forceRefresh();
    getChannels();
    for (ViewHolder viewHolder : viewHolders)
    {
      viewHolder.mChannelId = null;
      viewHolder.itemView.setTag(ViewHolder.CHANNEL_ID, null);
    }
    notifyDataSetChanged();
    scrollToPosition(pxMoved);
  }

  /**
   * Each holder is updated on the UI thread, header first and strip second; mContext must be an
   * Activity.
   */
  public void scrollToPosition(Integer px)
  {
    pxMoved = px;
    for (final ViewHolder viewHolder : viewHolders)
      ((Activity) mContext).runOnUiThread(new Runnable()
      {
        @Override public void run()
        {
          viewHolder.changeShow();
          viewHolder.moveList();
        }
      });
  }

  /**
   * Any unrecognised mWhere value falls back to all channels; row order follows the values() order
   * of the returned map.
   */
  private void getChannels()
  {
    ChannelHandler channelHandler = ChannelHandler.instance(mContext);
    switch (mWhere)
    {
      case "favorites":
        mTvChannels = new ArrayList<>(channelHandler.getFavoriteChannels().values());
        break;
      case "categories":
        mTvChannels = new ArrayList<>(channelHandler.getCategoryChannels(mWhereId).values());
        break;
      case "group":
        mTvChannels = new ArrayList<>(channelHandler.getGroupChannels(mWhereId).values());
        break;
      default:
        mTvChannels = new ArrayList<>(channelHandler.getAll().values());
    }
  }

}
