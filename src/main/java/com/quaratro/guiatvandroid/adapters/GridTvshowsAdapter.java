/*
 * Renders grid cells, one per TvshowPosition, each sized to its entry's pixel width and coloured
 * by whether it holds a show and whether it is the selected cell. Each bind registers the holder
 * in mViewHolders under its position, so selectViewholder can recolour just the previous and new
 * selected cells instead of rebinding the list.
 */
package com.quaratro.guiatvandroid.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.Drawables;

import java.util.ArrayList;
import java.util.HashMap;

public class GridTvshowsAdapter extends RecyclerView.Adapter<GridTvshowsAdapter.TvshowViewHolder> {

    /**
     * View tag key under which each holder keeps its bound position; View.setTag with a key
     * requires a resource id, hence R.id.channel.
     */
    final static Integer POSITION = R.id.channel;

    Integer mSelectedPosition = null;
    HashMap<Integer, TvshowViewHolder> mViewHolders = new HashMap<>();

    ArrayList<MobileGridAdapterNew.TvshowPosition> mPositions = new ArrayList<>();

    /**
     * Replaces the positions and drops all holder registrations, which belong to the old list; a
     * null list gives zero items.
     */
    public void update(ArrayList<MobileGridAdapterNew.TvshowPosition> positions) {
        mPositions = positions;
        mViewHolders = new HashMap<>();
        notifyDataSetChanged();
    }

    @Override
    public TvshowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_grid_mini_tvshow_item, parent, false);
        return new TvshowViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(TvshowViewHolder holder, int position) {
        holder.populate(position);
    }

    @Override
    public int getItemCount() {
        return mPositions == null ? 0 : mPositions.size();
    }

    /**
     * Example: with cell 1 selected, selecting 3 recolours cell 1 to subTextAlt and cell 3 to the
     * accent colour; a cell with no registered holder is coloured at its next bind.
     */
    public void selectViewholder(Integer position) {
        Integer previousPosition = mSelectedPosition;
        mSelectedPosition = position;
        if (previousPosition != null && mViewHolders.containsKey(previousPosition)) {
            mViewHolders.get(previousPosition).colorize();
        }
        if (mViewHolders.containsKey(mSelectedPosition)) {
            mViewHolders.get(mSelectedPosition).colorize();
        }
    }

    public static class TvshowViewHolder extends RecyclerView.ViewHolder {

        GridTvshowsAdapter mAdapter;
        FrameLayout width;
        FrameLayout color;

        public TvshowViewHolder(View itemView, GridTvshowsAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            width = (FrameLayout) itemView.findViewById(R.id.cell_width);
            color = (FrameLayout) itemView.findViewById(R.id.color);

        }

        public void populate(Integer position) {
            itemView.setTag(POSITION, position);
            // Registering before colorize lets selectViewholder reach this holder later by
            // position.
            mAdapter.mViewHolders.put((Integer) itemView.getTag(POSITION), this);

            ViewGroup.LayoutParams lp = width.getLayoutParams();
            lp.width = mAdapter.mPositions.get((Integer) itemView.getTag(POSITION)).mWidth;
            width.setLayoutParams(lp);

            colorize();
        }

        public void colorize() {
            // Colours only when the tagged position lies inside the current list; a gap with no
            // show stays transparent even when it is the selected position.
            if (mAdapter.mPositions != null && mAdapter.mPositions.size() > ((Integer) itemView.getTag(POSITION))) {
                if (mAdapter.mPositions.get((Integer) itemView.getTag(POSITION)).mTvShow == null){
                    color.setBackgroundColor(Drawables.getColor(itemView.getContext(), android.R.color.transparent));
                } else if (itemView.getTag(POSITION).equals(mAdapter.mSelectedPosition)) {
                    color.setBackgroundColor(Drawables.getColor(itemView.getContext(), R.color.colorAccent));
                } else {
                    color.setBackgroundColor(Drawables.getColor(itemView.getContext(), R.color.subTextAlt));
                }
            }
        }
    }
}
