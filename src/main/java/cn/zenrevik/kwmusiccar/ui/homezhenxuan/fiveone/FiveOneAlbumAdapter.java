/*
 * Binds a list of AlbumInfo rows to RecyclerView items that show a rounded cover, a name and a
 * play button whose icon follows the player. The adapter registers a FiveOneStateListener with
 * PlayerStateManager when it is built and removes it in release, so each adapter has to be
 * released. A player change redraws every row with payload 1, which only swaps the play icon,
 * while setDeepMode redraws with payload 0, which only recolours the name. A bind without payload
 * sets the text, cover, icon and colour together. Rows are added page by page through appendAlbums
 * and emptied by clearData.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import app.delegate.ModuleFacade;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import baseadapter.BaseListAdapter;

import app.skin.SkinManager;

class FiveOneAlbumAdapter extends BaseListAdapter {
    private List<AlbumInfo> cachedAlbums;
    /**
     * Rows in display order; getItemCount and getItem read only this list, so the positions given
     * to the listeners index into it.
     */
    private List<AlbumInfo> albums;
    private final KwRequestOptions coverOptions;
    private OnItemPlayListener onItemPlayListener;
    /**
     * Read once in the constructor; onCreateViewHolder uses it to pick the vertical layout and its
     * padding.
     */
    private final boolean vertical;
    private final int itemPaddingX;
    private final int itemPaddingY;
    private final PlayerStateManager.PlayerStateListener stateListener;
    /**
     * Passed to each full bind and each payload-0 update to choose between the deep and the
     * shallow name colour.
     */
    private boolean deepMode;
    /**
     * Cover size for the auto-fit grid layout; while either value is 0 the inflated item keeps its
     * own padding and sizes.
     */
    private int coverWidth;
    private int coverHeight;

    public FiveOneAlbumAdapter(Fragment fragment) {
        super(fragment);
        this.cachedAlbums = new ArrayList<>();
        this.albums = new ArrayList<>();
        int coverRadius = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // Built once and shared by every holder, so all covers get the same center crop and corner
        // radius.
        coverOptions = ImageLoader.defaultOptions().centerCrop().transform(new RoundCornerOptions(fragment.requireContext(), coverRadius));
        stateListener = new FiveOneStateListener(this);
        // Paired with release(); until that call PlayerStateManager keeps a reference to this
        // adapter through the listener.
        PlayerStateManager.getInstance().addPlayerStateListener(stateListener);
        vertical = DeviceUtils.isVerticalScreen();
        itemPaddingX = (int)KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.x32);
        itemPaddingY = (int)KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.x20);
    }

    /**
     * Called by FiveOneStateListener. The player state is not used, because each row asks
     * PlayerStateManager itself whether its album is playing.
     */
    public static void onPlayerStateChanged(FiveOneAlbumAdapter adapter, PlayerState playerState) {
        adapter.notifyPlayStateChanged(playerState);
    }

    private void notifyPlayStateChanged(PlayerState playerState) {
        // Payload 1 makes onBindViewHolder refresh only the play icon of every row and leave
        // covers and text as they are.
        notifyItemRangeChanged(0, albums.size(), 1);
    }

    @Override
    public void release() {
        PlayerStateManager.getInstance().removePlayerStateListener(stateListener);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void clearData() {
        cachedAlbums.clear();
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public AlbumInfo getItem(int pos) {
        return albums.get(pos);
    }



    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // NO_POSITION is -1 and would fail in getItem.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        super.onBindViewHolder(holder, position);
        AlbumViewHolder albumHolder = null;
        if (holder instanceof AlbumViewHolder) {
            albumHolder = (AlbumViewHolder) holder;
        }
        if (albumHolder == null) {
            return;
        }
        // An empty payload list means a full rebind. Otherwise only the parts named by the
        // payloads change, and a row notified with both 0 and 1 gets both updates.
        if (payloads.isEmpty()) {
            albumHolder.bind(getItem(position), deepMode);
        } else {
            if (payloads.contains(1)) {
                albumHolder.updatePlayIcon(getItem(position));
            }
            if (payloads.contains(0)) {
                albumHolder.updateTextColor(deepMode);
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_radio_audio;
        // The auto-fit grid uses its own item layout and ignores the vertical layout choice below.
        if (ModuleFacade.impl.isAutoFitGrid()) {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_base_quku, parent, false);
            // The play listener is captured when the holder is created, so setItemPlayListener
            // must run before rows are created for them to receive it.
            FiveOneAlbumAdapter.AlbumViewHolder holder = new FiveOneAlbumAdapter.AlbumViewHolder(view, coverOptions, onItemPlayListener);
            // Sizes from setCoverSize are applied only here, at creation. For example, 200 by 200
            // makes the item 200 wide with no padding and the cover 200 by 200.
            if (coverWidth != 0 && coverHeight != 0) {
                view.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.width = coverWidth;
                    view.setLayoutParams(params);
                }
                View coverLayout = holder.coverLayout;
                if (coverLayout != null) {
                    coverLayout.setPadding(0, 0, 0, 0);
                    params = coverLayout.getLayoutParams();
                    if (params != null) {
                        params.width = coverWidth;
                        params.height = coverHeight;
                        coverLayout.setLayoutParams(params);
                    }
                }
            }
            return holder;
        }

        if(vertical)
            layoutId = R.layout.item_radio_audio_vertical;
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(layoutId, parent, false);
        // Only the vertical layout gets the x32 side and x20 top padding; the bottom padding stays
        // 0.
        if(vertical)
            view.setPadding(itemPaddingX,itemPaddingY,itemPaddingX,0);
        return new AlbumViewHolder(view, coverOptions, onItemPlayListener);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void appendAlbums(KwList<AlbumInfo> infoList) {
        Logger.info("FiveOneAlbumAdapter", "setData " + infoList.getCount());
        // New rows are announced as a range that starts at the old count, e.g. 30 rows plus a page
        // of 30 notifies positions 30 to 59. The range length comes from getCount, so it must
        // match the size of the list.
        int oldCount = getItemCount();
        albums.addAll(infoList.getList());
        notifyItemRangeInserted(oldCount, infoList.getCount());
    }

    public void setCoverSize(int width, int height) {
        this.coverWidth = width;
        this.coverHeight = height;
        // A full change notice; the new sizes are still read only when onCreateViewHolder makes a
        // holder.
        notifyDataSetChanged();
    }
    
    public class AlbumViewHolder extends BaseViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private ImageView playButton;
        private ImageView playButtonAlt;
        private ImageView labelImage;
        private KwRequestOptions coverOptions;
        private View coverLayout;
        
        public AlbumViewHolder(View itemView, KwRequestOptions coverOptions, OnItemPlayListener playListener) {
            super(itemView);
            coverLayout = (ViewGroup) itemView.findViewById(R.id.layout_cover);
            coverImage = itemView.findViewById(R.id.iv_item_cover);
            nameText = itemView.findViewById(R.id.tv_item_name);
            playButton = itemView.findViewById(R.id.iv_play1);
            playButtonAlt = itemView.findViewById(R.id.iv_play2);
            labelImage = itemView.findViewById(R.id.iv_recom_songlist_lable);
            this.coverOptions = coverOptions;
            playButton.setOnClickListener(v -> onPlayButtonClick(playListener, v));
            
        }

        private void onPlayButtonClick(OnItemPlayListener listener, View v) {
            // Reads the position at click time rather than at bind time, so a recycled or moved
            // holder reports its current row; NO_POSITION means the row is not currently bound to
            // a position.
            int pos = getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onItemPlay(pos);
            }
        }
        
        public void bind(AlbumInfo info, boolean deepMode) {
            ImageView coverView = coverImage;
            TextView nameTextView = nameText;
            nameTextView.setText(info.getName());
            ContentDescUtils.setContentDescription(itemView, info.getName());
            ContentDescUtils.record("FiveOneAlbumAdapter", info.getName());
            String imageUrl = info.getImageUrl();
            // Uses the rounded-corner options handed to this holder, which are the adapter's
            // shared coverOptions.
            ImageLoader.withFragment(FiveOneAlbumAdapter.this.fragment).loadUrl(imageUrl).apply(coverOptions).into(coverView);
            updatePlayIcon(info);
            updateTextColor(deepMode);

        }

        public void updateTextColor(boolean deepMode){
            // Deep mode picks deep_text_c1 and otherwise shallow_text_c1, resolved through
            // SkinManager for the current skin.
            int nameId = SkinManager.getInstance().getColor(deepMode? R.color.deep_text_c1 : R.color.shallow_text_c1);
            ViewUtils.setTextColor(nameId,nameText);
        }

        public void updatePlayIcon(AlbumInfo info){
            // Shows the pause icon when the player reports it is playing from the list with this
            // album's id, and the play icon otherwise.
            if(PlayerStateManager.getInstance().isPlayingFromList(info.getId())){
                playButton.setImageResource(R.drawable.icon_pause);
            }else {
                playButton.setImageResource(R.drawable.icon_play);
            }
        }

        

    }

    public void setItemPlayListener(OnItemPlayListener listener) {
        this.onItemPlayListener = listener;
    }

    public void setDeepMode(boolean isDeep) {
        this.deepMode = isDeep;
        // Payload 0 recolours only the names; later full binds also use the new flag.
        notifyItemRangeChanged(0, albums.size(), 0);
    }

    /**
     * Receives the adapter position of the row whose play button was clicked.
     */
    public interface OnItemPlayListener {
        void onItemPlay(int position);
    }
}
