/*
 * Binds a list of Music items into reusable rows showing title, artist, a quality badge, a paid
 * mark, play state, a favourite label and a download label. onCreateViewHolder takes a holder from
 * the module's factory or inflates a default one. onBindViewHolder restyles every part of the row
 * on each call, because holders are reused. Items arrive through setItems, and taps on the
 * favourite or download label act on that row's Music and then rebind the whole list.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.activity.MusicUtils;
import app.adapter.ListenableAdapter;
import app.adapter.SearchMusicHolder;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import logging.Logger;

import baseadapter.BaseListAdapter.BaseViewHolder;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import java.util.ArrayList;
import java.util.List;

// 每日推荐歌曲 列表适配器
public class DailyMusicAdapter extends ListenableAdapter {
    private static final String logTag = "a";
    /**
     * Backing list read by getItem and getItemCount; setItems only appends to it, and getItems
     * hands out this same list.
     */
    private List<Music> items = new ArrayList<>();
    /**
     * Read once from SkinManager at construction; setDeepTheme changes it without a redraw, so new
     * colours appear only after the caller notifies.
     */
    private boolean deepTheme;
    private final Context context;
    /**
     * Taken from the feature config at construction; when false, the favourite label keeps the
     * colour the row styling gave it.
     */
    private boolean showFavorite;

    public DailyMusicAdapter() {
        this.deepTheme = SkinManager.getInstance().isNightMode();
        this.showFavorite = ModuleFacade.impl.getFeatureConfig().isShowFavorite();
        this.context = KwApp.getInstance();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast holds only if the holder is a SearchMusicHolder, either the default one or one
        // the factory returned; any other holder type throws ClassCastException here.
        final SearchMusicHolder searchMusicHolder = (SearchMusicHolder) holder;
        final Music music = getItem(position);
        searchMusicHolder.titleText.setText(music.name);
        ContentDescUtils.setDescription(searchMusicHolder.itemView, music.name);
        ContentDescUtils.log(logTag, music.name);
        searchMusicHolder.artistText.setText(music.artist);
        // Collected rows use the c4 shade on title, index, artist and download label. Other rows
        // use c1 for the title and c2 for the rest, including the favourite label.
        if (music.isCollectedMusic()) {
            if (this.deepTheme) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c4), searchMusicHolder.titleText, searchMusicHolder.indexText, searchMusicHolder.artistText, searchMusicHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c4),searchMusicHolder.titleText, searchMusicHolder.indexText, searchMusicHolder.downloadIcon, searchMusicHolder.artistText);
            }

        } else {
            if (this.deepTheme) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), searchMusicHolder.titleText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), searchMusicHolder.artistText, searchMusicHolder.collectIcon, searchMusicHolder.downloadIcon, searchMusicHolder.indexText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), searchMusicHolder.titleText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), searchMusicHolder.artistText, searchMusicHolder.collectIcon, searchMusicHolder.downloadIcon, searchMusicHolder.indexText);
            }
        }
        // The paid mark shows only when none of the three checks passes.
        if (music.canPlayFluent() || music.isCollectedMusic() || music.isFreeStreamable()) {
            searchMusicHolder.vipImage.setVisibility(View.GONE);
        } else {
            searchMusicHolder.vipImage.setVisibility(View.VISIBLE);
        }
        // The first matching branch picks the badge, so musicType 1 or 3 wins over every flag: a
        // track with musicType 1 that is also flagged hi-res shows list_vinly_icon. Every branch
        // sets visibility because a reused holder may still show the previous row's badge.
        if (music.musicType == 1) {
            ViewUtils.setVisibility(View.VISIBLE, searchMusicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_vinly_icon, searchMusicHolder.hiresImage);
        } else if (music.musicType == 3) {
            ViewUtils.setVisibility(View.VISIBLE, searchMusicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_51_icon, searchMusicHolder.hiresImage);
        } else if (music.isAacFlag()) {
            searchMusicHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_db_icon, searchMusicHolder.hiresImage);
        } else if (music.isHiResFlag()) {
            searchMusicHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_zply_icon, searchMusicHolder.hiresImage);
        } else if (music.isDolbyFlag()) {
            searchMusicHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_zpga501_icon, searchMusicHolder.hiresImage);
        } else if (music.isHighQualityFlag()) {
            searchMusicHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_hirs_icon, searchMusicHolder.hiresImage);
        } else {
            searchMusicHolder.hiresImage.setVisibility(View.GONE);

        }
        // Only the row whose music is now playing gets the item listener, while bindPlayState
        // receives the playing flag for every row.
        if (PlayerStateManager.getInstance().isPlayingMusic(music)) {
            setItemListener(searchMusicHolder);
            searchMusicHolder.bindPlayState(this.deepTheme, music, true, position);
        } else {
            searchMusicHolder.bindPlayState(this.deepTheme, music, false, position);
        }
        // The label text always follows the favourite state; its colour changes here only when
        // showFavorite is set, and favourites then use the unfavorite colour.
        if (MusicUtils.checkFavorite(music)) {
            searchMusicHolder.collectIcon.setText(this.context.getResources().getString(R.string.collected));
            if (showFavorite) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite), searchMusicHolder.collectIcon);
            }
        } else {
            searchMusicHolder.collectIcon.setText(this.context.getResources().getString(R.string.lyric_like));
            if (showFavorite) {
                if (this.deepTheme) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), searchMusicHolder.collectIcon);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), searchMusicHolder.collectIcon);
                }
            }
        }
        // A new listener is set on each bind so it captures this row's Music; after the toggle the
        // whole list rebinds, so label text and colour show the new state.
        searchMusicHolder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.toggleFavoriteStrict(music, 11);
                notifyDataSetChanged();
            }
        });
        // In restricted mode the download label is hidden and no click listener is set on it.
        if (MusicUtils.isRestrictedMode()) {
            searchMusicHolder.downloadIcon.setVisibility(View.GONE);
        } else {
            searchMusicHolder.downloadIcon.setVisibility(View.VISIBLE);
            searchMusicHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    MusicUtils.downloadMusic(MainActivity.getActiveInstance(), music);
                    DailyMusicAdapter.this.notifyDataSetChanged();
                }
            });
            // Checks run in order, so a downloaded track shows the success label even if it is
            // free-streamable. A track that is not downloaded, is free-streamable and is not
            // fluent-downloadable shows the pay label.
            if (MusicUtils.isDownloaded(music)) {
                searchMusicHolder.downloadIcon.setText(R.string.play_download_success);
            } else if (music.isFreeStreamable()) {
                searchMusicHolder.downloadIcon.setText(R.string.play_download_pay);
            } else if (!music.canDownloadFluent()) {
                searchMusicHolder.downloadIcon.setText(R.string.play_download_vip);
            } else {
                searchMusicHolder.downloadIcon.setText(R.string.play_download);
            }
        }
    }

    public List<Music> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public Music getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The factory gets first choice; a null result falls back to the default row layout,
        // inflated unattached because the RecyclerView attaches it.
        BaseViewHolder ret = ModuleFacade.impl.getViewHolderFactory().createViewHolder(this, parent, viewType);
        if (ret == null) {
            return new SearchMusicHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_daily_musiclist, parent, false));
        } else {
            return ret;
        }
    }

    /**
     * Appends rather than replaces: 10 items followed by setItems with 5 more leaves 15 rows, and
     * the log shows only the size of the new batch. A null argument throws.
     */
    public void setItems(List<Music> items) {
        this.items.addAll(items);
        Logger.log(logTag, "setBaseQukuItems " + items.size());
        notifyDataSetChanged();
    }

    /**
     * No notify here; call notifyDataSetChanged afterwards to recolour the visible rows.
     */
    public void setDeepTheme(boolean deep) {
        this.deepTheme = deep;
    }
}
