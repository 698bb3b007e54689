/*
 * Shows album rows in a list whose first row can hold an ad banner instead of an album. setAlbums
 * decides whether that header row exists and setAdData supplies the ads. While the header is on,
 * getItemCount and getItem shift album indexes by one. onBindViewHolder sends the header row to
 * the banner path and every other row to bindAlbumItem. The banner it wires is kept in bannerView
 * so that onAdClick and setPageVisible can reach it, and setItemSize sets the cover size that
 * onCreateViewHolder applies to new rows.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.data.AdInfo;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import banner.BannerAdapter;
import adtrack.AdTracker;
import report.AdReporter;
import logging.Logger;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseListAdapter {
    private static final String TAG = BillboardAdapter.class.getSimpleName();
    private List<AlbumInfo> albums = new ArrayList<>();
    private List<AdInfo> adList;
    private int coverWidth;
    private int coverHeight;
    /**
     * When true, row 0 is reserved for the banner and album i sits at row i + 1.
     */
    private boolean headerEnabled;
    private AdType adType;
    private AdBoundListener adListener;
    private KwRequestOptions requestOptions;
    /**
     * Banner last wired in onBindViewHolder. It stays null until a header row with ad data is
     * bound, and it is compared by identity to tell a new holder from a rebind.
     */
    private BannerRecyclerView bannerView;


    public AlbumAdapter(@NonNull Fragment fragment) {
        super(fragment);

        // Corner radius in pixels, taken from a dimension resource, so every album cover loads
        // with rounded corners.
        int radius = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.builder().roundedBuilder()
                .roundCorner(new RoundCornerOptions(fragment.requireContext(), radius));
    }

    /**
     * Switches a holder to banner mode by hiding the album title and cover; position is not used.
     */
    private void showBanner(AlbumHolder holder, int position) {
        holder.adBanner.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.GONE);
    }

    /**
     * Restores the title and cover that banner mode hid, since a holder can be reused between the
     * header and album rows. It then colors the title by night mode and loads the cover URL with
     * the rounded options.
     */
    private void bindAlbumItem(@NonNull AlbumHolder holder, int position) {
        holder.adBanner.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.coverView.setVisibility(View.VISIBLE);

        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), holder.titleView);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), holder.titleView);
        }

        // getItem already skips the header, so with the header on, row 3 reads albums.get(2).
        BaseQukuItem info = getItem(position);
        holder.titleView.setText(info.getName());
        String url = info.getImageUrl();

        ImageLoader.with(fragment).load(url).apply(requestOptions).into(holder.coverView);
    }

    /**
     * Handles a tap on a banner page index, looked up in the banner adapter's own data list. Only
     * an AdInfo with a non-empty skipUrl opens a page; every other case just logs.
     */
    private void onAdClick(int position) {
        Object object = bannerView.getBannerAdapter().getDataList().get(position);
        if (object instanceof AdInfo) {
            final AdInfo adInfo = (AdInfo) object;
            if (StringUtils.isNotEmpty(adInfo.skipUrl)) {
                // The activity is started from the application context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(KwApp.getInstance(), AdOpenActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", adInfo.skipUrl);
                KwApp.getInstance().startActivity(intent);

                AdReporter.report(AdTracker.buildClickReport(adInfo, 1), "");
            } else {
                Logger.warn(TAG, " AdInfo skipUrl is null");
            }
        } else {
            Logger.warn(TAG, " unknown ad type ");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        AlbumHolder holder = (AlbumHolder) viewHolder;

        // Position 0 shows the banner only when ad data is present; otherwise it stays an empty
        // row.
        if (headerEnabled && position == 0) {
            if (adList != null) {
                // The banner is wired whenever the header is bound to a different holder. Later binds
                // to the same holder only show it.
                if (bannerView != holder.adBanner) {
                    // 绑定广告时执行
                    this.bannerView = holder.adBanner;
                    // Taps carry the banner page index, which onAdClick resolves against the
                    // banner adapter.
                    bannerView.setOnItemClickListener(pos -> AlbumAdapter.this.onAdClick(pos));
                    // A new BannerAdapter is built from the current adList and adType each time a
                    // different holder is wired.
                    BannerAdapter adapter = new BannerAdapter(fragment.requireContext(), adList, adType);
                    bannerView.setData(adapter, adList);
                    headerEnabled = true;
                    showBanner(holder, position);
                    if (adListener != null) {
                        // The listener hears about the banner only when it is wired, always with
                        // happen true.
                        adListener.onAdBound(this, position, true);
                    }
                } else {
                    showBanner(holder, position);
                }
            } else {
                // Hiding all three views keeps a recycled album holder from showing a stale title
                // and cover in the header slot.
                holder.adBanner.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
            }
        } else {
            bindAlbumItem(holder, position);
        }
    }

    @Override
    public AlbumInfo getItem(int position) {
        // Header on: row 0 has no album and returns null, and row n returns albums.get(n - 1).
        // Header off: rows map one to one.
        if (headerEnabled) {
            if (position > 0) {
                return albums.get(position - 1);
            } else {
                return null;
            }
        } else {
            return albums.get(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 5 albums give 6 rows even before any ad data arrives.
        if (headerEnabled) {
            return albums.size() + 1;
        } else {
            return albums.size();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both row layouts must contain the cover, name and banner ids that AlbumHolder looks up.
        int resId = DeviceUtils.isVertical() ? R.layout.item_album_vertical : R.layout.item_album;
        View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(resId, parent, false);

        // Custom sizes apply only when both are non-zero, and only to rows created from now on,
        // since binding never resizes.
        if (coverWidth != 0 && coverHeight != 0) {
            if (ModuleFacade.impl.isAutoPlayEnabled()) {
                itemView.setPadding(0, 0, 0, 0);
            }

            View coverView = itemView.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams lpCover = coverView.getLayoutParams();
            if (lpCover != null) {
                lpCover.width = coverWidth;
                lpCover.height = coverHeight;
                coverView.setLayoutParams(lpCover);
            }
            View nameView = itemView.findViewById(R.id.text_name);
            ViewGroup.LayoutParams lpName = nameView.getLayoutParams();
            if (lpName != null) {
                // Only the name's width is changed, to match the cover; its height stays as the
                // layout sets it.
                lpName.width = coverWidth;
                nameView.setLayoutParams(lpName);
            }
        }
        return new AlbumHolder(itemView);
    }

    public void setAdType(AdType adType) {
        // No-op.
    }

    /**
     * Stores the ads and rebinds every row. The banner appears only if setAlbums has turned the
     * header on.
     */
    public void setAdData(List<AdInfo> adList, AdType adType) {
        this.adType = adType;
        this.adList = adList;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list, not a copy. The list must be non-null because getItemCount calls
     * size on it.
     */
    public void setAlbums(List<AlbumInfo> albums, boolean headerEnabled) {
        this.albums = albums;
        this.headerEnabled = headerEnabled;
        notifyDataSetChanged();
    }

    public void setItemSize(int w, int h) {
        this.coverWidth = w;
        this.coverHeight = h;
        notifyDataSetChanged();
    }

    public void setOnBannerChangeListener(AdBoundListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Before any banner is wired, this call does nothing.
     */
    public void setPageVisible(boolean visible) {
        if (bannerView != null) {
            bannerView.setBannerVisible(visible);
        }
    }

    public static class AlbumHolder extends BaseViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private BannerRecyclerView adBanner;

        public AlbumHolder(@NonNull View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.text_name);
            this.coverView = itemView.findViewById(R.id.img_cover);
            this.adBanner = itemView.findViewById(R.id.search_album_ad);
        }
    }

    /**
     * Called each time a banner is wired into a holder, with the adapter and that row's position.
     */
    public interface AdBoundListener {
        void onAdBound(BaseListAdapter adapter, int position, boolean happen);
    }
}
