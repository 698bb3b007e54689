/*
 * Shows ArtistInfo2 entries as rows with a circular head image and the artist's name, styled for a
 * dark or light theme, and forwards row taps to one Consumer. Images load through a request
 * manager obtained from the fragment, with one shared circle-crop option set that uses the same
 * drawable as placeholder and error image. setItems, setDark and setClickListener only store state
 * and send no change notification, so the caller must refresh the adapter for new values to
 * appear. A null item list counts as empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.state.ArtistInfo2;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;
import imagerequest.ImageRequestManager;

import java.util.List;

public class ArtistAdapter2 extends RecyclerView.Adapter<ArtistAdapter2.ArtistViewHolder> {

    private final ImageRequestManager imageLoader;
    private final KwRequestOptions requestOptions;
    private List<ArtistInfo2> items;
    private boolean dark;
    private Consumer<ArtistInfo2> clickListener;

    public ArtistAdapter2(Fragment fragment) {
        // The request manager is created once from the fragment and reused for every row image.
        imageLoader = ImageLoader.withFragment(fragment);
        requestOptions = ImageLoader.newOptions().placeholder(R.drawable.aritst_loading).error(R.drawable.aritst_loading).circleCrop();
    }

    /**
     * Only the info is forwarded. When no listener is set, the tap is dropped.
     */
    private void notifyClick(ArtistInfo2 info, View view) {
        if (clickListener != null) {
            clickListener.accept(info);
        }
    }

    private void loadImage(String url, ImageView view) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.load(url).apply(requestOptions).into(view);
    }

    public ArtistInfo2 getItem(int position) {
        // A null list yields null, and onBindViewHolder then leaves the row as it is. With a
        // non-null list, position must be in range.
        return items == null ? null : items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        final ArtistInfo2 info = getItem(position);
        if (info == null) {
            return;
        }

        // Dark rows use white names and "more" text at 0x99 alpha (153/255, about 60%). Light rows
        // use black names at 0xCC alpha (204/255, 80%) and opaque black "more" text.
        if (dark) {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_multi_artist);
            holder.name.setTextColor(0xFFFFFFFF);
            holder.more.setTextColor(0x99FFFFFF);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_multi_artist_light);
            holder.name.setTextColor(0xCC000000);
            holder.more.setTextColor(0xFF000000);
        }

        holder.name.setText(info.getName());
        loadImage(info.getImageUrl(), holder.head);
        // The lambda captures this bind's info, so a reused row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener((view) -> notifyClick(info, view));
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_item_multi_artist, parent, false);
        return new ArtistViewHolder(inflate);
    }

    /**
     * Stores the reference without notifying the adapter.
     */
    public void setItems(List<ArtistInfo2> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setClickListener(Consumer<ArtistInfo2> onItemClickConsumer) {
        clickListener = onItemClickConsumer;
    }

    public static class ArtistViewHolder extends RecyclerView.ViewHolder {

        private final ImageView head;
        private final TextView name;
        private final TextView more;

        ArtistViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.iv_head);
            name = view.findViewById(R.id.tv_artist_name);
            more = view.findViewById(R.id.tv_artist_more);

        }

    }
}
