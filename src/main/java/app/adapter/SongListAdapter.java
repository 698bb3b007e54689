/*
 * Shows song lists as a cover with a name, plus an optional loading footer at the end of the list.
 * The footer is a SongListInfo whose item type is -1001. getItemViewType maps it to view type
 * -1001, for which onCreateViewHolder builds a refresh footer view and onBindViewHolder skips
 * binding. addLoadingFooter and removeLoadingFooter change the list that setData handed in, and
 * they notify only the one affected position. setItemSize fixes row and cover sizes for compact
 * rows created afterwards.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import logging.Logger;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.musiclib.SongSheetAdapter;
import cn.zenrevik.kwmusiccar.ui.view.refresh.BaseRefreshFooter;
import cn.zenrevik.kwmusiccar.ui.view.refresh.HorizontalRefreshFooter;
import cn.zenrevik.kwmusiccar.ui.view.refresh.RefreshFooter;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseListAdapter {
    /**
     * Log lines use the simple class name of SongSheetAdapter, not this class's name.
     */
    private static final String TAG = SongSheetAdapter.class.getSimpleName();
    private List<SongListInfo> songList = new ArrayList<>();
    private KwRequestOptions requestOptions;
    private int itemWidth;
    private int itemHeight;

    public SongListAdapter(Fragment fragment) {
        super(fragment);

        // The corner radius comes from the x6 dimension, not from songlist_cover_radius as in the
        // other adapters.
        int coverRadius = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.x6);

        requestOptions = ImageLoader.defaultOptions().placeholder()
                .transform(new RoundCornerOptions(fragment.getContext(), coverRadius));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // -1 is RecyclerView's NO_POSITION. Returning early keeps it from being used as a list
        // index.
        if(position == -1) {
            return;
        }
        super.onBindViewHolder(holder, position);

        // The view type has to be checked before getItem and the holder cast, because footer rows
        // carry no name or cover to show.
        int itemType = getItemViewType(position);
        if(itemType == -1001) {
            return ; // 后面底部刷新不用绑定事件
        }
        SongListViewHolder viewHolder = (SongListViewHolder) holder;
        SongListInfo item = getItem(position);

        ImageView ivCover = viewHolder.coverImage;
        // The text color follows the skin's night mode on each bind.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.nameText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.nameText);
        }
        viewHolder.nameText.setText(item.getName());
        ContentDescUtils.setContentDescription(viewHolder.itemView, item.getName());
        ContentDescUtils.logDescription(TAG, item.getName());
        String cover = item.getImageUrl();
        ImageLoader.with(fragment)
                .load(cover)
                .apply(requestOptions)
                .into(ivCover);
    }

    /**
     * Also wraps the loading footer view. For footers its child fields are never read, because
     * binding stops before using them.
     */
    public static class SongListViewHolder extends BaseListAdapter.BaseViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private View coverLayout;
        private ImageView playIcon1;
        private ImageView playIcon2;
        private ImageView recomLabel;
        public SongListViewHolder(View itemView) {
            super(itemView);
            coverLayout = (ViewGroup) itemView.findViewById(R.id.layout_cover);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            playIcon1 = (ImageView) itemView.findViewById(R.id.iv_play1);
            playIcon2 = (ImageView) itemView.findViewById(R.id.iv_play2);
            recomLabel = (ImageView) itemView.findViewById(R.id.iv_recom_songlist_lable);
        }
    }

    @Override
    public SongListInfo getItem(int position) {
        return songList.get(position);
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An index outside the list throws here, so the position must be valid.
        SongListInfo item = songList.get(position);

        // -1001 marks the loading footer item
        if(item.getItemType() == -1001) {
            return -1001;
        }

        // -1000 is the type for ordinary song list rows.
        return -1000;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer is built in code rather than inflated. Vertical devices get the standard
        // footer, and others get the horizontal one.
        if(viewType == -1001) {
            BaseRefreshFooter loadingFooter = (DeviceUtils.isVertical()) ? new RefreshFooter(parent.getContext())
                : new HorizontalRefreshFooter(parent.getContext());

            SongListViewHolder h = new SongListViewHolder(loadingFooter);
            return h;
        }

        // Both branches inflate the same layout. Only the compact branch can force a fixed size on
        // the row.
        if(ModuleFacade.impl.isCompactLayout()) {
            View itemView = LayoutInflater.from(KwApp.getInstance())
                    .inflate((R.layout.item_base_quku), parent, false);
            SongListViewHolder h = new SongListViewHolder(itemView);
            // The size is applied only when both values are nonzero. Padding is cleared so the row
            // is exactly itemWidth wide and the cover itemWidth by itemHeight. For example,
            // setItemSize(200, 200) gives a 200-wide row with a 200×200 cover.
            if (itemWidth != 0 && itemHeight != 0) {
                itemView.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // If a view has no layout params, its inflated size is left alone.
                if (null != layoutParams) {
                    layoutParams.width = itemWidth;
                    itemView.setLayoutParams(layoutParams);
                }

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
                    .inflate(R.layout.item_base_quku, parent, false);
            return new SongListViewHolder(itemView);
        }
    }

    /**
     * Adds at most one footer. If the last item is already a footer, repeated calls do nothing.
     */
    public void addLoadingFooter() {
        if(songList != null && songList.size() > 0) {
            SongListInfo he = songList.get(songList.size() - 1);
            if(he.getItemType() == -1001) {
                return ;
            }
        }
        SongListInfo newInfo = new SongListInfo();
        newInfo.setItemType(-1001);
        // The footer is added to the list passed to setData, so the caller's list changes too.
        songList.add(newInfo);

        // For example, 10 song lists become 11 entries, and index 10 is reported as inserted.
        notifyItemInserted(songList.size() -1);
    }

    /**
     * Removes the footer only if it is the last entry. An empty list, or one ending in a normal
     * item, is left unchanged.
     */
    public void removeLoadingFooter() {
        if(songList == null || songList.size() == 0) {
            return ;
        }
        SongListInfo he = songList.get(songList.size() - 1);
        if(he.getItemType() != -1001) {
            return ;
        }
        int lastPosition = songList.size() - 1;
        songList.remove(lastPosition);

        // For example, 11 entries ending in a footer drop to 10, and index 10 is reported as
        // removed.
        notifyItemRemoved(lastPosition);
    }

    /**
     * Bounds are checked first, so any out-of-range position returns false instead of throwing.
     */
    public boolean isLoadingItem(int position) {
        return songList != null
                && position >= 0
                && position < songList.size()
                && songList.get(position).getItemType() == -1001;
    }

    public void setData(List<SongListInfo> ones) {
        // The caller's list is kept by reference, and later footer changes modify it in place.
        songList = ones;
        Logger.log(TAG, "setData " + ones.size());
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // Only compact rows created after this call get the new size, because sizing happens in
        // onCreateViewHolder.
        notifyDataSetChanged();
    }
}
