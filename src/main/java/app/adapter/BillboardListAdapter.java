/*
 * Shows a list that mixes billboard entries and ad entries in one row type. onBindViewHolder hands
 * each item to the holder's bindItem. bindItem checks the item's runtime type and shows either the
 * cover and name or an ad banner, hiding the other views. In compact layouts, onCreateViewHolder
 * can force each row and its cover to the size given by setItemSize. setData swaps in the caller's
 * list object and refreshes.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ad.AdPresenter;
import baseadapter.BaseListAdapter;
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import logging.Logger;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.commercialization.api.entity.AdQukuItem;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class BillboardListAdapter extends BaseListAdapter {
    private static final String TAG = "i";
    /**
     * Holds BillboardInfo and AdQukuItem entries side by side. setData replaces this field with
     * the caller's own list, so the caller's later edits to it show up on the next refresh.
     */
    private List<BaseQukuItemList> billboardLists = new ArrayList<>();
    private KwRequestOptions requestOptions;
    /**
     * Both stay 0 until setItemSize is called. They are applied only in the compact branch of
     * onCreateViewHolder, and only when both are nonzero.
     */
    private int itemWidth;
    private int itemHeight;

    public BillboardListAdapter(Fragment fragment) {
        super(fragment);

        // requireContext throws if the fragment is not attached, so the adapter must be built
        // while the fragment has a context.
        int r = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);

        requestOptions = ImageLoader.defaultOptions().centerCrop().placeholder().transform(new RoundCornerOptions(r));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        BaseQukuItemList baseInfo = getItem(position);
        BillboardListViewHolder viewHolder = (BillboardListViewHolder) holder;
        // Binding is delegated to the holder, which decides by the item's runtime type what to
        // show.
        viewHolder.bindItem(baseInfo, fragment.requireContext());
    }

    /**
     * Non-static so that bindItem can reach the enclosing adapter's fragment and request options.
     */
    public class BillboardListViewHolder extends BaseListAdapter.BaseViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private ImageView playButton;
        private View coverLayout;
        private BannerRecyclerView adBanner;

        public BillboardListViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            coverLayout = itemView.findViewById(R.id.layout_cover);
            adBanner = (BannerRecyclerView) itemView.findViewById(R.id.billboard_list_ad);
        }

        public void bindItem(BaseQukuItemList baseInfo, Context context) {
            // Each branch sets all four visibilities because a recycled holder may last have shown
            // the other kind of item. An item that is neither type leaves the holder's views
            // exactly as they were.
            if(baseInfo instanceof BillboardInfo) {
                ImageView ivCover = coverImage;
                adBanner.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.VISIBLE);
                // The text color is chosen on every bind, so a reused row picks up the current
                // night or day palette.
                if (SkinManager.getInstance().isNightMode()) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), nameText);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), nameText);
                }
                Logger.log("BillBoard", "BillBoard item.getName():"+baseInfo.getName() + "---" + baseInfo.getDescription());
                nameText.setText(baseInfo.getName());
                String cover = baseInfo.getImageUrl();
                ImageLoader.with(BillboardListAdapter.this.fragment)
                        .load(cover)
                        .apply(BillboardListAdapter.this.requestOptions)
                        .into(ivCover);
            }
            else if(baseInfo instanceof AdQukuItem) {
                AdQukuItem item = (AdQukuItem) baseInfo;
                // The banner receives the ad list carried by this item and takes the place of the
                // cover and name.
                AdPresenter.getInstance().showBanner(adBanner, context, AdType.BILLBOARD_BANNER, item.getAds());
                adBanner.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return billboardLists.size();
    }

    @Override
    public BaseQukuItemList getItem(int position) {
        return billboardLists.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Compact layouts always inflate the vertical item layout. Otherwise the layout follows
        // DeviceUtils.isVertical().
        if(ModuleFacade.impl.isCompactLayout()) {
            View itemView = LayoutInflater.from(KwApp.getInstance())
                    .inflate(R.layout.item_bill_board_vertical, parent, false);
            BillboardListViewHolder h = new BillboardListViewHolder(itemView);
            // Sizing happens once, when the holder is created, and not on bind. Holders created
            // before a later setItemSize keep their old size. Padding is cleared so the row is
            // exactly itemWidth wide and the cover exactly itemWidth by itemHeight. For example,
            // setItemSize(200, 160) gives a 200-wide row holding a 200×160 cover.
            if (itemWidth != 0 && itemHeight != 0) {
                itemView.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // If the view has no layout params, its inflated size is left alone.
                if (null != layoutParams) {
                    layoutParams.width = itemWidth;
                    itemView.setLayoutParams(layoutParams);
                }

                // The holder has already looked up the cover container, so its field is reused
                // rather than searching the view tree again.
                View coverView = h.coverLayout;
                if (null != coverView) {
                    coverView.setPadding(0, 0, 0, 0);
                    layoutParams = coverView.getLayoutParams();
                    if (null != layoutParams) {
                        layoutParams.width = itemWidth;
                        layoutParams.height = itemHeight;
                        coverView.setLayoutParams(layoutParams);
                    }
                }
            }
            return h;
        }
        else {
            View itemView = LayoutInflater.from(KwApp.getInstance())
                    .inflate((DeviceUtils.isVertical() ? R.layout.item_bill_board_vertical : R.layout.item_bill_board), parent, false);
            return new BillboardListViewHolder(itemView);
        }
    }

    public void setData(List<BaseQukuItemList> ones) {
        billboardLists = ones;
        // Logs the new item count under this class's tag.
        Logger.log(TAG, "setData " + ones.size());
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // Rebinds the current rows. The new size itself is only read when later holders are
        // created.
        notifyDataSetChanged();
    }
}
