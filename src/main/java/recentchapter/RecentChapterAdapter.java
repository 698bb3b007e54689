/*
 * Shows recently played books as cover cards in a RecyclerView. Each card's title and image come
 * from a RecentBean, and a tap reports that bean to the OnRecentClickListener.
 */
package recentchapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.priletra.ui.ItemViewHolder;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;

/**
 * The recently played books as cover cards; a tap reports the book's recent entry.
 */
public class RecentChapterAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final Context context;
    /**
     * Holds the caller's list without copying it. Changes to that list need the matching notify
     * call before the view reflects them.
     */
    private final List<RecentBean> items;
    private OnRecentClickListener listener;

    public RecentChapterAdapter(Context context, List<RecentBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnRecentClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        RecentBean bean = items.get(position);
        holder.getTitleView().setText(bean.bookName);
        ImageLoader.with(context).load(bean.img).apply(ImageLoader.defaultOptions()).into(holder.getImageView());
        // Reads the holder's position at click time rather than the bound position, which may be
        // stale after items move. A holder no longer in the adapter reports NO_POSITION and is
        // ignored.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list given to the constructor.
        return items.size();
    }
}
