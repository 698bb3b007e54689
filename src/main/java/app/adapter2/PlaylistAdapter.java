/*
 * Shows a playlist of chapters in rows with index, title, release text, padded play count and
 * duration, and a download-state icon. The row equal to the current chapter swaps its index for a
 * play indicator, which animates while playing or buffering. Unlike ChapterAdapter, it always
 * compares against the current chapter and has no edit mode or click listeners. A lightMode flag,
 * changed through setLightMode, picks white or black text and indicator images on every bind.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import task.DownloadTask;
import logging.Logger;
import baseadapter.BaseListAdapter;
import app.services.Services;
import app.skin.SkinManager;

public class PlaylistAdapter extends BaseListAdapter {


    /**
     * Holds the row's child views and applies the light or dark text colours through setTheme.
     */
    public static class PlaylistViewHolder extends BaseViewHolder {

        private TextView playNumView;
        private TextView timeView;
        private TextView titleView;
        private TextView indexView;
        private TextView artistView;
        private IconFontTextView collectIcon;
        private IconFontTextView downloadIcon;
        private IconFontTextView mvIcon;
        private ImageView vipImage;
        private ImageView playImage;

        public PlaylistViewHolder(View view) {
            super(view);
            playNumView = (TextView) view.findViewById(R.id.text_play_num);
            timeView = (TextView) view.findViewById(R.id.text_time);
            titleView = (TextView) view.findViewById(androidx.media.R.id.text);
            indexView = (TextView) view.findViewById(R.id.text_index);
            artistView = (TextView) view.findViewById(R.id.text_artist);
            collectIcon = (IconFontTextView) view.findViewById(R.id.iv_collect);
            downloadIcon = (IconFontTextView) view.findViewById(R.id.iv_download);
            mvIcon = (IconFontTextView) view.findViewById(R.id.iv_mv);
            vipImage = (ImageView) view.findViewById(R.id.img_vip);
            playImage = (ImageView) view.findViewById(R.id.img_play);
        }

        /**
         * Light mode uses white text with 60% white for the artist line, and dark mode uses black
         * with 60% black. Bind calls this last, so these colours are the ones that stay.
         */
        public void setTheme(boolean lightMode) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(lightMode ? R.color.white : R.color.black),
                    titleView, indexView, playNumView, timeView, collectIcon, downloadIcon, mvIcon);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(lightMode ? R.color.white_60 : R.color.black_60),
                    artistView);
        }
    }

    // shown in units of ten thousand
    private String formatPlayNum(long num) {
        // Same ten-thousand scaling as ChapterAdapter, with four leading spaces to separate the
        // text from its icon, e.g. 25000 gives 2.5 and the unit after the spaces.
        return "    " + StringUtils.format("%.1f", num / 10000f) + "万";
    }

    /**
     * Same duration rule as ChapterAdapter, with three leading spaces, e.g. 59 s gives 00:59 after
     * the spaces.
     */
    private String formatDuration(int time) {

        Date date = new Date(time * 1000);
        SimpleDateFormat format;
        if (time >= 60 * 60) {
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        // GMT keeps the epoch-based Date from being shifted by the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        return "   " + format.format(date);
    }

    /**
     * Filled only by copying in setChapters, which rebinds every row.
     */
    private List<ChapterBean> chapters = new ArrayList<>();

    /**
     * True selects white text and white indicator images; the default false selects black.
     */
    private boolean lightMode = false;


    public PlaylistAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public ChapterBean getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_ts_playlist, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setChapters(List<ChapterBean> items) {
        chapters.clear();
        chapters.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row because each bind reads the flag for images and colours.
     */
    public void setLightMode(boolean mode) {
        this.lightMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Casts without checking, so every row must come from onCreateViewHolder of this adapter.
        super.onBindViewHolder(holder, position);
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        ChapterBean chapter = getItem(position);

        // Sets the index text before branching, so a row that stops being current already shows
        // its number again.
        viewHolder.indexView.setText(String.valueOf(position + 1));
        if (chapter.equals(Services.getSettings().getCurrentChapter())) {
            viewHolder.indexView.setVisibility(View.GONE);
            viewHolder.playImage.setVisibility(View.VISIBLE);
            PlayProxy.Status status = Services.getSettings().getStatus();
            // Buffering shows the same looping animation as playing, in the colour chosen by
            // lightMode.
            if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                viewHolder.playImage.setImageDrawable(SkinManager.getInstance().getDrawable(lightMode ? R.drawable.anim_playing_white : R.drawable.anim_playing_black));
                AnimationDrawable drawable = (AnimationDrawable) viewHolder.playImage.getDrawable();
                drawable.setOneShot(false);
                drawable.start();
            } else {
                viewHolder.playImage.setImageDrawable(SkinManager.getInstance().getDrawable(lightMode ? R.drawable.light_play_01 : R.drawable.dark_play_01));
            }
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_item_music_deep), viewHolder.itemView);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_item_music), viewHolder.itemView);
            }

        } else {
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.playImage.setVisibility(View.GONE);
            // Resets the image and background a recycled current row may still carry.
            viewHolder.playImage.setImageDrawable(SkinManager.getInstance().getDrawable(lightMode ? R.drawable.light_play_01 : R.drawable.dark_play_01));
            viewHolder.itemView.setBackground(null);
        }

        // These skin colours are replaced by setTheme at the end of bind.
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.titleView, viewHolder.indexView);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), viewHolder.artistView,viewHolder.downloadIcon,viewHolder.playNumView,viewHolder.timeView);
        viewHolder.titleView.setText(chapter.mName);
        viewHolder.artistView.setText(chapter.mReleaseData);

        viewHolder.playNumView.setText(formatPlayNum(chapter.mPlayNum));
        viewHolder.timeView.setText(formatDuration(chapter.mDuration));

        // With no download task, the icon follows the chapter's download type. With a task, it is
        // finished or in progress depending only on the Finished state.
        DownloadTask task = Services.getEngine().getTask(chapter.mRid);
        ChapterBean.DownIconType downIcon = chapter.getDownIcon();
        if (task == null) {
            Logger.d("applog", "i:"+position+",downIcon:"+downIcon);
            if (ChapterBean.DownIconType.NORMAL == downIcon) {
                viewHolder.downloadIcon.setText(R.string.play_download);
            } else if (ChapterBean.DownIconType.VIP == downIcon) {
                viewHolder.downloadIcon.setText(R.string.play_download_vip);
            } else if (ChapterBean.DownIconType.MONEY == downIcon) {
                viewHolder.downloadIcon.setText(R.string.play_download_pay);
            }
        } else {
            DownloadState downloadState = task.state;
            if (downloadState == DownloadState.Finished) {
                viewHolder.downloadIcon.setText(R.string.play_download_success);
            } else {
                viewHolder.downloadIcon.setText(R.string.lyric_download);
            }

        }
        // Runs last so the light or dark colours override those set above.
        viewHolder.setTheme(lightMode);

    }
}
