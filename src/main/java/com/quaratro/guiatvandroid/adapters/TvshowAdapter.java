/*
 * Displays TV shows as cards and exposes the card layout and binding as static helpers that other
 * adapters reuse. inflateViewholder creates the view and ViewHolder looks up its widgets. Every
 * populateViewholder overload ends in the five-argument version, which fills text, progress,
 * category image, the live and vos badges, an optional thumbnail and a click handler. When no
 * thumbnail flag is given, it is worked out from the listThumbs preference and the network state.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaratro.guiatvandroid.EmisionActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Http;

import java.util.List;

public class TvshowAdapter
        extends RecyclerView.Adapter<TvshowAdapter.ViewHolder> {
    private List<TvShow> mTvshowList;
    private Context mContext;
    private Long mNow;

    /**
     * Fields are public so other adapters can bind this holder through populateViewholder and set
     * channel_logo themselves.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View item;
        public ImageView category_image;
        public ImageView channel_logo;
        public ImageView show_image;
        public TextView hour;
        public ProgressBar on_emision;
        public TextView duration;
        public TextView title_text;
        public TextView subtitle_text;
        public View live;
        public View vos;

        public ViewHolder(View v) {
            super(v);
            item = v.findViewById(R.id.tvshow_item);
            // The row is made clickable once here. Its click listener is replaced on every bind.
            item.setClickable(true);
            hour = (TextView) v.findViewById(R.id.hour);
            on_emision = (ProgressBar) v.findViewById(R.id.on_emision);
            duration = (TextView) v.findViewById(R.id.duration);
            title_text = (TextView) v.findViewById(R.id.title_text);
            subtitle_text = (TextView) v.findViewById(R.id.subtitle_text);
            category_image = (ImageView) v.findViewById(R.id.category_image);
            channel_logo = (ImageView) v.findViewById(R.id.channel_logo);
            show_image = (ImageView) v.findViewById(R.id.tvshow_thumb);
            live = v.findViewById(R.id.live);
            vos = v.findViewById(R.id.vos);
        }
    }

    public TvshowAdapter(Context context, List<TvShow> tvshowList) {
        // The list is kept by reference, and addAll clears and refills that same list. The
        // caller's list therefore changes too and must be mutable.
        mTvshowList = tvshowList;
        mContext = context;
        mNow = DateTime.unixTime();
    }

    public void addAll(List<TvShow> tvshowList) {
        mTvshowList.clear();
        mTvshowList.addAll(tvshowList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTvshowList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final TvShow tvshow = mTvshowList.get(i);
        populateViewholder(mContext, viewHolder, tvshow);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(inflateViewholder(viewGroup));
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself. The parent is still used to
     * build layout params.
     */
    public static View inflateViewholder(ViewGroup viewGroup) {
        return LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.tvshow_cardview, viewGroup, false);
    }

    public static void populateViewholder(final Context context, final ViewHolder viewHolder, final TvShow tvShow) {
        // The thumbnail flag is worked out again on every bind, so a change in the preference or
        // the network shows on the next bind.
        populateViewholder(context, viewHolder, tvShow, Http.showOnConditionalNetwork(context, AppSharedPreferences.listThumbs(context)));
    }

    public static void populateViewholder(final Context context, final ViewHolder viewHolder, final TvShow tvShow, final Boolean tvshowThumb) {
        populateViewholder(context, viewHolder, tvShow, tvshowThumb, null);
    }

    public static void populateViewholder(final Context context, final ViewHolder viewHolder, final TvShow tvShow, final SelectedItemsAdapter adapter) {
        populateViewholder(context, viewHolder, tvShow, Http.showOnConditionalNetwork(context, AppSharedPreferences.listThumbs(context)), adapter);
    }

    /**
     * tvshowThumb is unboxed and must be non-null. Each badge and the thumbnail get an explicit
     * visibility on every call, so a recycled holder does not keep the previous show's state.
     */
    public static void populateViewholder(final Context context, final ViewHolder viewHolder, final TvShow tvShow, final Boolean tvshowThumb,
                                          SelectedItemsAdapter adapter) {
        viewHolder.title_text.setText(tvShow.getName());
        viewHolder.subtitle_text.setText(tvShow.getSubname());
        viewHolder.duration.setText(tvShow.getDuration(context));
        viewHolder.hour.setText(tvShow.getStartTime(context));
        tvShow.getOnEmisionBar(viewHolder.on_emision);
        tvShow.getCategoryImage(context, viewHolder.category_image);
        viewHolder.live.setVisibility(tvShow.getLive() ? View.VISIBLE : View.GONE);
        viewHolder.vos.setVisibility(tvShow.getVos() ? View.VISIBLE : View.GONE);
        if (tvshowThumb) {
            viewHolder.show_image.setVisibility(View.VISIBLE);
            tvShow.putThumb(context, viewHolder.show_image);
        }
        else {
            viewHolder.show_image.setVisibility(View.GONE);
        }
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is cast to Activity, so callers must pass an Activity. Because each bind
                // sets a new listener, the tvShow captured here is always the one bound last.
                EmisionActivity.opening((Activity) context, tvShow, viewHolder);
            }
        });
    }
}
