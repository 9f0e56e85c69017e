/*
 * Binds one test-screen row per network: name, version, availability colour, premium badge, a
 * fetch button and one button per ad format. Clicks go back to the listener as the row's position,
 * the format's ordinal and the network's future-feature flag. Fetching is enabled only when the
 * whole list is unlocked and the network is available.
 */
package com.lantano.mediationlayer.test.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.R;
import com.lantano.mediationlayer.test.models.ItemTest;

import java.util.List;

/**
 * The test screen's rows, one a network: its name, version, availability and premium, a fetch
 * button, and a button per configured format, enabled once that format is loaded.
 */
public class ItemTestAdapter extends ArrayAdapter<ItemTest> {
    /**
     * Button ids indexed by MediationType ordinal, so they must follow the enum's declaration
     * order and have one entry per constant.
     */
    private static final int[] FORMAT_IDS = {R.id.banner, R.id.interstitial, R.id.video, R.id.rewarded};
    private final OnItemClickListener listener;
    /**
     * List-wide fetch lock, changed through setItemFetcheable; it starts unlocked.
     */
    private boolean itemFetcheable = true;

    public ItemTestAdapter(@NonNull Context context, @NonNull List<ItemTest> items, @NonNull OnItemClickListener listener) {
        super(context, 0, items);
        this.listener = listener;
    }

    public void setItemFetcheable(boolean itemFetcheable) {
        this.itemFetcheable = itemFetcheable;
        notifyDataSetChanged();
    }

    public void update(@NonNull List<ItemTest> list) {
        // Auto-notify is off during clear and addAll so the list refreshes once;
        // notifyDataSetChanged then refreshes and turns auto-notify back on.
        setNotifyOnChange(false);
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled, so every field and click listener below is set on each bind,
        // replacing what the row showed before.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_test, parent, false);
        final ItemTest item = getItem(position);
        Context context = getContext();
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.version)).setText(item.getVersion());
        TextView available = view.findViewById(R.id.available);
        available.setTextColor(context.getResources().getColor(item.isAvailable() ? R.color.color_yes : R.color.color_no));
        view.findViewById(R.id.premium).setVisibility(item.isPremium() ? View.VISIBLE : View.GONE);
        Button fetch = view.findViewById(R.id.fetch);
        fetch.setEnabled(itemFetcheable && item.isAvailable());
        fetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFetchClick(position, item.isFutureFeature());
            }
        });
        for (final MediationType type : MediationType.values()) {
            Button format = view.findViewById(FORMAT_IDS[type.ordinal()]);
            format.setVisibility(item.hasFormat(type) ? View.VISIBLE : View.GONE);
            // A configured format's button stays disabled until that format has an ad loaded.
            format.setEnabled(item.isLoaded(type));
            format.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the ordinal, which the presenter turns back into a MediationType.
                    listener.onNetworkClick(position, type.ordinal(), item.isFutureFeature());
                }
            });
        }
        return view;
    }

    public interface OnItemClickListener {
        /**
         * @param mediationType the format's MediationType ordinal
         */
        void onNetworkClick(int position, int mediationType, boolean futureFeature);

        void onFetchClick(int position, boolean futureFeature);
    }
}
