/*
 * Shows one tab's items as cover cards, each with its title and its image loaded with the default
 * options. A tap hands the listener the tab label, the item and its current position. A null item
 * list becomes an empty one, so the adapter then shows no cards.
 */
package app.priletra.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;
import player.model.PrileTraParams;

/**
 * The cover cards of one tab of the young mode's recommendations; a tap reports the tab's label
 * with the card and its position.
 */
public class ChildCardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final String label;
    private final List<PrileTraParams.Item> items;
    private final OnItemClickListener<PrileTraParams.Item> listener;

    public ChildCardAdapter(String label, List<PrileTraParams.Item> items, OnItemClickListener<PrileTraParams.Item> listener) {
        this.label = label;
        // A null list becomes a new empty one, so getItemCount returns 0 instead of throwing.
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        PrileTraParams.Item item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        ImageLoader.with(holder.itemView).load(item.getImg()).apply(ImageLoader.defaultOptions()).into(holder.getImageView());
        // Set on every bind; the position is read when the tap happens, not captured here.
        holder.itemView.setOnClickListener(v -> {
            // The current adapter position keeps the reported item right after rows move.
            // NO_POSITION, for a row being removed, is ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(label, items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
