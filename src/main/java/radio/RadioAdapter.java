/*
 * Shows radio items as cover-and-name cells and marks the one now playing with a pause icon. The
 * constructor registers a player state listener. Each state change calls notifyDataSetChanged, and
 * bind then re-reads the now-playing radio and player status to choose the icon.
 * unregisterListener must be called to detach that listener. Item size overrides and the
 * highlighted flag change how cells are created and coloured.
 */
package radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import account.PlayerManager;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;

import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import logging.Logger;

import java.util.LinkedList;
import java.util.List;

public class RadioAdapter extends BaseListAdapter {

    private static final String TAG = "b";

    private LinkedList<BaseQukuItem> items = new LinkedList<>();
    private KwRequestOptions coverOptions;
    private int itemHeight;
    private int itemWidth;
    private boolean highlighted;

    /**
     * Registered in the constructor and removed only in unregisterListener.
     */
    private final PlayerStateManager.PlayerStateListener playerStateListener = new RadioStateListener(this);

    public RadioAdapter(Fragment fragment) {
        super(fragment);
        coverOptions = ImageLoader.newOptionsBuilder().placeholder(R.drawable.lyric_cover_loading_circle)
                .error(R.drawable.lyric_cover_loading_circle)
                .build();
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
    }

    /**
     * Static entry point used by RadioStateListener to reach the private refresh.
     */
    public static void onPlayerStateChanged(RadioAdapter adapter, PlayerState playerState) {
        adapter.refreshPlayState(playerState);
    }

    /**
     * The state argument is not used; rebinding every row is enough because bind queries the
     * player itself.
     */
    private void refreshPlayState(PlayerState playerState) {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((ItemViewHolder) holder).bind(getItem(position), highlighted);
    }

    @Override
    public void unregisterListener() {
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseQukuItem getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (ModuleFacade.impl.isCustomItemSizeEnabled()) {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_base_quku, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view, coverOptions);
            View layoutCover;

            // Sizes are applied only when a holder is created and only when both are non-zero.
            // Holders created earlier keep their size after a later setItemSize.
            if (itemWidth != 0 && itemHeight != 0) {

                view.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = itemWidth;
                    view.setLayoutParams(layoutParams);
                }
                layoutCover = holder.layoutCover;
                if (layoutCover != null) {
                    layoutCover.setPadding(0, 0, 0, 0);
                    layoutParams = layoutCover.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = itemWidth;
                        layoutParams.height = itemHeight;
                        layoutCover.setLayoutParams(layoutParams);
                    }
                }
            }
            return holder;
        }

        return new ItemViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_base_quku, parent, false), coverOptions);
    }

    /**
     * Appends to the existing items instead of replacing them, so calling it again for another
     * page extends the list.
     */
    public <T extends BaseQukuItem> void setItems(List<T> items) {
        this.items.addAll(items);
        Logger.log(TAG, "setBaseQukuItems " + items.size());
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        notifyDataSetChanged();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        // Skips the full rebind when the flag is unchanged.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            notifyDataSetChanged();
        }
    }

    public class ItemViewHolder extends BaseViewHolder {

        private ImageView ivCover;
        private TextView tvName;
        private KwRequestOptions options;
        private ImageView ivPlay1;
        private ImageView ivPlay2;
        private ImageView ivLabel;
        private View layoutCover;

        public ItemViewHolder(View itemView, KwRequestOptions options) {
            super(itemView);
            layoutCover = (ViewGroup) itemView.findViewById(R.id.layout_cover);
            ivCover = itemView.findViewById(R.id.iv_item_cover);
            tvName = itemView.findViewById(R.id.tv_item_name);
            ivPlay1 = itemView.findViewById(R.id.iv_play1);
            ivPlay2 = itemView.findViewById(R.id.iv_play2);
            ivLabel = itemView.findViewById(R.id.iv_recom_songlist_lable);
            this.options = options;
        }

        public void bind(BaseQukuItem item, boolean highlighted) {
            ImageView imageView = this.ivCover;
            this.tvName.setText(item.getName());
            String cover = item.getImageUrl();
            ImageLoader.with(RadioAdapter.this.fragment)
                    .load(cover)
                    .apply(this.options)
                    .into(imageView);
            // The highlighted flag selects the deep colour and deep icons and the normal flag the
            // shallow ones. Every cell uses the same mode.
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(highlighted ? R.color.deep_text_c1 : R.color.shallow_text_c1), this.tvName);
            // The pause icon appears only if this item is the radio now playing and the player is
            // playing or buffering. Any other status, such as paused, shows the play icon.
            if (PlayerStateManager.getInstance().isNowPlayingRadio(item.getItemId())
                    && (PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING
                    || PlayerManager.getInstance().getStatus() == PlayProxy.Status.BUFFERING)) {
                this.ivPlay2.setImageResource(highlighted ? R.drawable.music_radio_pause_deep : R.drawable.music_radio_pause);
            } else {
                this.ivPlay2.setImageResource(highlighted ? R.drawable.music_radio_play_deep : R.drawable.music_radio_play);
            }
        }
    }
}
