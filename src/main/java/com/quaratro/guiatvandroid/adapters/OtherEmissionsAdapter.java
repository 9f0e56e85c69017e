/*
 * Lists TV shows in a RecyclerView grouped under day headers, and shows each show's channel logo
 * in its row. init sorts the shows and builds two maps keyed by adapter position. mHeaders holds
 * the header text, and mPositioned holds the show's index in the sorted list. getItemViewType,
 * getItemCount and onBindViewHolder all read these maps. Show rows reuse TvshowAdapter's layout
 * and binding, and addAll rebuilds both maps before refreshing the whole list.
 */
package com.quaratro.guiatvandroid.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OtherEmissionsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<TvShow> mTvshowList;
    public Context mContext;
    public ChannelHandler mChannelHandler;
    /**
     * A position present here is a header row. Any other position is a show row.
     */
    public Map<Integer, String> mHeaders = new LinkedHashMap<>();
    /**
     * Maps an adapter position to an index into mTvshowList, for show rows only.
     */
    public Map<Integer, Integer> mPositioned = new LinkedHashMap<>();
    public static final int SECTION_TYPE = 0;

    public OtherEmissionsAdapter(Context context, List<TvShow> tvshowList) {
        mContext = context;
        mChannelHandler = ChannelHandler.instance(mContext);
        init(tvshowList);
    }

    protected void init(List<TvShow> tvshowList) {
        mTvshowList = tvshowList == null ? new ArrayList<TvShow>() : tvshowList;
        // Sorting happens in place, so a list passed in by the caller is reordered. A day label is
        // added only the first time it is seen, so shows sharing a label sit under one header only
        // when the sort places them next to each other.
        Collections.sort(mTvshowList);
        // x counts adapter positions (headers plus shows) and y counts shows. For example, shows A
        // and B on one day and C on the next give: header at 0, A at 1→0, B at 2→1, header at 3, C
        // at 4→2.
        Integer x = 0;
        Integer y = 0;
        mPositioned.clear();
        mHeaders.clear();
        for (TvShow tvs : mTvshowList) {
            String rwmd = DateTime.relativeWeekdayMonthday(mContext, tvs.getStart());
            if (!mHeaders.containsValue(rwmd)) {
                mHeaders.put(x, rwmd);
                x++;
            }
            mPositioned.put(x, y);
            x++;
            y++;
        }
    }

    public void addAll(List<TvShow> tvshowList) {
        init(tvshowList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType != SECTION_TYPE) {
            View itemView = TvshowAdapter.inflateViewholder(parent);
            holder = new TvshowAdapter.ViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subtitle_item, parent, false);
            holder = new HeaderViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!mHeaders.containsKey(position)) {
            // A position that is neither a header nor a mapped show is left unbound.
            if (mPositioned.get(position) != null) {
                paintCell(mContext, (TvshowAdapter.ViewHolder) holder,
                        mTvshowList.get(mPositioned.get(position)));
            }
        }
        else {
            ((HeaderViewHolder) holder).title_text.setText(mHeaders.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One row per show plus one row per distinct day label.
        return mTvshowList.size() + mHeaders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a show row. onCreateViewHolder builds a show holder for any type other than
        // SECTION_TYPE.
        return mHeaders.containsKey(position) ? SECTION_TYPE : 1;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title_text;

        public HeaderViewHolder(View v) {
            super(v);
            title_text = (TextView) v.findViewById(R.id.title_text);
        }
    }

    /**
     * Hides the logo with INVISIBLE, which keeps its space, whenever the context, holder, show,
     * channel id or resolved Channel is null. This way a recycled row never keeps an earlier logo.
     */
    public void paintCell(Context context, TvshowAdapter.ViewHolder holder, TvShow tvShow) {
        Boolean fail = true;
        if (context != null && holder != null && tvShow != null) {
            TvshowAdapter.populateViewholder(context, holder, tvShow);
            Integer channelid = tvShow.getChannel();
            if (channelid != null) {
                Channel channel = mChannelHandler.getChannel(channelid);
                if (channel != null) {
                    holder.channel_logo.setVisibility(View.VISIBLE);
                    channel.getLogo(context, holder.channel_logo);
                    fail = false;
                }
            }
        }
        if (fail) {
            if (holder != null) {
                holder.channel_logo.setVisibility(View.INVISIBLE);
            }
        }
    }
}
