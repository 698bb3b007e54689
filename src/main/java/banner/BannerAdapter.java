/*
 * Copies the given ads into its own list when made, so later changes to the caller's list do not
 * show. Each page is a full-size, centre-cropped ImageView that Glide fills from the ad's
 * imageUrl, and a tap on a page reaches the click listener with that page's position.
 */
package banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.data.AdInfo;
import cn.zenrevik.commercialization.AdType;

/**
 * The pages of an ad banner, one picture per ad of the position.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.PageHolder> {

    private final Context context;
    private final List<AdInfo> items = new ArrayList<>();
    private BannerClickListener clickListener;

    public BannerAdapter(Context context, List<AdInfo> ads, AdType adType) {
        this.context = context;
        // A null ad list gives a banner with no pages.
        if (ads != null) {
            items.addAll(ads);
        }
    }

    /**
     * Returns the adapter's own list, as its three siblings below do; a caller that changes it
     * must notify the adapter itself.
     */
    public List<AdInfo> getItems() {
        return items;
    }

    public List<AdInfo> getData() {
        return items;
    }

    public List<AdInfo> getAdList() {
        return items;
    }

    public List<AdInfo> getDataList() {
        return items;
    }

    public void setClickListener(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PageHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        // Glide.with(image) ties the load to the view's lifecycle, and a rebind of the same view
        // replaces its earlier request.
        Glide.with(image).load(items.get(position).imageUrl).into(image);
        image.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the page was bound, because the
            // holder may have moved since; NO_POSITION, given while the page is being removed, is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
