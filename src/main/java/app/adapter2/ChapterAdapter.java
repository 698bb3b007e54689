/*
 * Binds a fragment's chapter list to RecyclerView rows, with each row showing the title, release
 * text, play count, duration and, for rows that are not current, a progress label. The row for the
 * current chapter gets a play indicator in place of its index. That indicator moves as playback
 * changes: onBindViewHolder records the highlighted row in playingPosition, and scrollToPlaying
 * and updatePlayingState compare it with the current chapter and rebind the rows that changed.
 * Edit mode swaps the download button for a delete button, and clicks go to the delete or download
 * listener with the row position.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import task.DownloadTask;
import app.activity.MusicUtils;
import baseadapter.BaseListAdapter;
import app.services.Services;
import app.skin.SkinManager;

public class ChapterAdapter extends BaseListAdapter {


    /**
     * Looks up every child view once when a row is inflated, so that binding a recycled row only
     * sets values.
     */
    public static class ChapterViewHolder extends BaseViewHolder {

        private TextView playNumView;
        private TextView timeView;
        private TextView progressView;
        private TextView titleView;
        private TextView indexView;
        private TextView artistView;
        private IconFontTextView collectView;
        private IconFontTextView downloadView;
        private IconFontTextView deleteView;
        private IconFontTextView mvView;
        private ImageView vipImage;
        private ImageView playImage;

        private IconFontTextView playCountIcon;
        private IconFontTextView durationIcon;


        public ChapterViewHolder(View view) {
            super(view);
            playNumView = (TextView) view.findViewById(R.id.text_play_num);
            timeView = (TextView) view.findViewById(R.id.text_time);
            progressView = (TextView) view.findViewById(R.id.text_playprogress);
            titleView = (TextView) view.findViewById(androidx.media.R.id.text);
            indexView = (TextView) view.findViewById(R.id.text_index);
            artistView = (TextView) view.findViewById(R.id.text_artist);
            collectView = (IconFontTextView) view.findViewById(R.id.iv_collect);
            deleteView = (IconFontTextView) view.findViewById(R.id.iv_delete);
            downloadView = (IconFontTextView) view.findViewById(R.id.iv_download);
            mvView = (IconFontTextView) view.findViewById(R.id.iv_mv);
            vipImage = (ImageView) view.findViewById(R.id.img_vip);
            playImage = (ImageView) view.findViewById(R.id.img_play);
            playCountIcon = (IconFontTextView) view.findViewById(R.id.img_playcount);
            durationIcon = (IconFontTextView) view.findViewById(R.id.img_time);
        }
    }

    // shown in units of ten thousand
    private String formatPlayNum(long num) {
        // Divides by ten thousand as a float and keeps one decimal, e.g. 123456 becomes 12.3
        // followed by the unit character.
        return StringUtils.format("%.1f", num / 10000f) + "万";
    }

    // progress is in milliseconds, duration in seconds
    private String formatProgress(int progress, int duration) {
        // Computes percent played as progress * 100 / duration / 1000, e.g. 30000 ms of a 120 s
        // chapter gives 25.0. With a zero duration the float division gives infinity or NaN, but
        // neither label branch below matches and an empty string is returned.
        float playProgress = progress * 100.0f / duration / 1000;
            // Clamps before rounding, so a barely started chapter shows 1% rather than 0%, and one
            // just short of the end shows 99% rather than 100%, e.g. 500 ms of 120 s is 0.42 and
            // becomes 1.
            if(0<playProgress && playProgress < 0.99){
                playProgress = 1;
            } else if (99 < playProgress && playProgress < 100) {
                playProgress = 99;
            }

        // A chapter counts as finished once progress reaches the last second of its duration, e.g.
        // 119000 ms or more of a 120 s chapter returns the finished label.
        if (0 < duration && (progress >= duration * 1000 - 1000)) {
            return "已播完";
        } else if (progress > 0 && progress < duration * 1000 - 1000) {
            // Rounds up the clamped percentage, so 25.0 shows as 25% and 25.1 as 26%.
            return "已播" + StringUtils.format("%.0f", Math.ceil(playProgress))+"%";
        } else {
            return "";
        }
    }

    /**
     * Picks the pattern by length: 3725 s formats as 01:02:05, and 125 s as 02:05.
     */
    private String formatDuration(int time) {

        Date date = new Date(time * 1000);
        SimpleDateFormat format;
        if (time >= 60 * 60) {
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        // Formatting in GMT keeps the epoch-based Date from being shifted by the device time zone,
        // so the fields read as elapsed hours, minutes and seconds.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        return format.format(date);
    }

    /**
     * The adapter owns this list; setChapters copies the caller's items into it rather than
     * keeping the caller's list.
     */
    private final List<ChapterBean> chapters = new ArrayList<>();
    private OnDeleteListener deleteListener;
    private OnDownloadListener downloadListener;

    /**
     * Row that was last drawn as the current chapter, or -1 for none; onBindViewHolder sets it and
     * scrollToPlaying clears it when the current chapter is not in the list.
     */
    private int playingPosition = -1;
    /**
     * Last playing flag seen by updatePlayingState; it lets repeated calls with no change skip
     * rebinding.
     */
    private boolean playing = false;
    /**
     * Changing this through setEditMode does not notify, so callers must refresh the rows
     * themselves before the delete buttons appear.
     */
    private boolean editMode = false;

    public interface OnDeleteListener {
        void onDeleteClick(int position);
    }


    public ChapterAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public ChapterBean getItem(int position) {
        return chapters.get(position);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Finds the current chapter's row and rebinds it together with the previously highlighted row,
     * so the indicator moves. The current chapter is only looked up when the player's play type is
     * 4; otherwise no row matches.
     */
    public void scrollToPlaying(RecyclerView rv, boolean toTop) {
        ChapterBean playing = null;
        if (PlayerStateManager.getInstance().getPlayerState().getPlayType() == 4) {
            playing = Services.getSettings().getCurrentChapter();
        }

        int pos = -1;
        for (int i = 0; i < chapters.size(); i++) {
            ChapterBean item = chapters.get(i);
            // pos stays -1 when no item equals the current chapter.
            if (item != null && item.equals(playing)) {
                pos = i;
                break;
            }
        }

        // With toTop set, this scrolls a linear layout manager to its first completely visible
        // item; other layout managers are left alone.
        if (toTop && rv != null) {
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager moreAlbumLayoutManager = (LinearLayoutManager) layoutManager;
                moreAlbumLayoutManager.scrollToPosition(moreAlbumLayoutManager.findFirstCompletelyVisibleItemPosition());
            }
        }

        // Both the new and the old row are rebound with payload 1. playingPosition is not set
        // here; it is updated when the new row binds.
        if (pos != playingPosition) {
            if (RecyclerView.NO_POSITION != pos) {
                notifyItemChanged(pos, 1);
            }

            if (RecyclerView.NO_POSITION != playingPosition) {
                notifyItemChanged(playingPosition, 1);
            }
        }

        // With no matching row, the highlight record is cleared so later comparisons start from
        // none.
        if (RecyclerView.NO_POSITION == pos) {
            playingPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context and attaches nothing to the parent; the
        // RecyclerView adds the row itself.
        return new ChapterViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_chapter, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setChapters(List<ChapterBean> items) {
        chapters.clear();
        chapters.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; see editMode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setDownloadListener(OnDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Restyles every view on each bind because rows are recycled, so anything set for one chapter
     * must be reset for the next.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ChapterViewHolder) {
            ChapterViewHolder viewHolder = (ChapterViewHolder) holder;
            ChapterBean chapter = getItem(position);
            ChapterBean current = null;
            // The current chapter is only considered when the play type is 4, the same rule
            // scrollToPlaying uses.
            if (PlayerStateManager.getInstance().getPlayerState().getPlayType() == 4) {
                current = Services.getSettings().getCurrentChapter();
            }

            // Base colours for the night or day skin; the current-row and progress branches below
            // override some of them.
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.titleView, viewHolder.indexView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), viewHolder.artistView, viewHolder.downloadView, viewHolder.deleteView, viewHolder.playNumView, viewHolder.timeView,viewHolder.playCountIcon,viewHolder.durationIcon);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_vip), viewHolder.progressView);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.titleView, viewHolder.indexView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), viewHolder.downloadView, viewHolder.deleteView, viewHolder.artistView, viewHolder.playNumView, viewHolder.timeView,viewHolder.playCountIcon,viewHolder.durationIcon,viewHolder.progressView);
            }


            // Matching the current chapter records this row in playingPosition for scrollToPlaying
            // and updatePlayingState.
            if (chapter.equals(current)) {
                playingPosition = position;
                viewHolder.indexView.setVisibility(View.GONE);
                viewHolder.playImage.setVisibility(View.VISIBLE);
                PlayProxy.Status status = Services.getSettings().getStatus();
                // Buffering shows the same looping animation as playing; any other status shows a
                // static frame.
                if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                    viewHolder.playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));
                    AnimationDrawable drawable = (AnimationDrawable) viewHolder.playImage.getDrawable();
                    drawable.setOneShot(false);
                    drawable.start();
                } else {
                    viewHolder.playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
                }
                if (SkinManager.getInstance().isNightMode()) {
                    ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_item_music_deep), viewHolder.itemView);
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), viewHolder.titleView);
                } else {
                    ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_item_music), viewHolder.itemView);
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), viewHolder.titleView);
                }
                // Bold is set here and cleared in the other branch, because a recycled row would
                // otherwise keep it.
                viewHolder.titleView.getPaint().setFakeBoldText(true);
                // The current row shows no progress label.
                viewHolder.progressView.setText("");
            } else {
                viewHolder.indexView.setVisibility(View.VISIBLE);
                viewHolder.playImage.setVisibility(View.GONE);
                // Resets the image, background and index that a recycled current row may still
                // carry.
                viewHolder.playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
                viewHolder.itemView.setBackground(null);
                viewHolder.indexView.setText(String.valueOf(position + 1));
                viewHolder.titleView.getPaint().setFakeBoldText(false);

                viewHolder.progressView.setText(formatProgress(chapter.mProgress, chapter.mDuration));
                // Overrides the skin colour set above for the progress label on non-current rows.
                viewHolder.progressView.setTextColor(fragment.getContext().getResources().getColor(R.color.nowplaying_progress_color));

            }

            viewHolder.titleView.setText(chapter.mName);
            ContentDescUtils.setContentDescription(viewHolder.itemView, chapter.mName);
            ContentDescUtils.log("ChapterItemAdapter", chapter.mName);
            // Empty release text hides the view entirely instead of leaving a blank line.
            if (TextUtils.isEmpty(chapter.mReleaseData)) {
                viewHolder.artistView.setVisibility(View.GONE);
            } else {
                viewHolder.artistView.setVisibility(View.VISIBLE);
                viewHolder.artistView.setText(chapter.mReleaseData);
            }


            viewHolder.playNumView.setText(formatPlayNum(chapter.mPlayNum));
            viewHolder.timeView.setText(formatDuration(chapter.mDuration));

            // Edit mode shows delete in place of download; the listener receives the position
            // captured at bind time.
            if (isEditMode()) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.downloadView.setVisibility(View.GONE);
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteListener.onDeleteClick(position);
                    }
                });
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
                // In restricted mode the download button is hidden and gets no click listener.
                if (MusicUtils.isRestrictedMode()) {
                    viewHolder.downloadView.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadView.setVisibility(View.VISIBLE);

                    // With no download task, the icon shows the chapter's download type. With a
                    // task, it shows finished or the in-progress icon, depending only on whether
                    // the state is Finished.
                    DownloadTask task = Services.getEngine().getTask(chapter.mRid);
                    ChapterBean.DownIconType downIcon = chapter.getDownIcon();
                    if(task == null){
                        if (ChapterBean.DownIconType.NORMAL==downIcon) {
                            viewHolder.downloadView.setText(R.string.play_download);
                        }else if(ChapterBean.DownIconType.VIP==downIcon){
                            viewHolder.downloadView.setText(R.string.play_download_vip);
                        }else if(ChapterBean.DownIconType.MONEY==downIcon){
                            viewHolder.downloadView.setText(R.string.play_download_pay);
                        }
                    }else {
                        DownloadState downloadState = task.state;
                        if (downloadState == DownloadState.Finished) {
                            viewHolder.downloadView.setText(R.string.play_download_success);
                        } else {
                            viewHolder.downloadView.setText(R.string.lyric_download);
                        }
                    }
                    viewHolder.downloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadListener.onDownloadClick(position);
                        }
                    });
                }

            }
        }

    }

    /**
     * Updates the playing flag and rebinds the row recorded as highlighted and the current
     * chapter's row, so onBindViewHolder can redraw their state. Only PLAYING counts as playing
     * here; BUFFERING does not.
     */
    public void updatePlayingState() {

        // With no chapters there is no row to refresh.
        if (chapters.isEmpty()) {
            return;
        }

        ChapterBean now = Services.getSettings().getCurrentChapter();
        boolean isPlaying = Services.getSettings().getStatus() == PlayProxy.Status.PLAYING;

        // indexOf matches by equals and returns -1 for a chapter not in the list; that case and a
        // null chapter skip all rebinding.
        int newPosition = chapters.indexOf(now);
        if (newPosition >= 0 && newPosition < getItemCount()) {
            // Rebinds only when the playing flag or the current row changed. Unlike
            // onBindViewHolder, this lookup does not check the play type.
            if (playing != isPlaying || newPosition != playingPosition) {
                playing = isPlaying;
                // The old row is rebound even when it equals the new one, so a play or pause
                // change redraws that row's indicator.
                if (playingPosition >= 0 && playingPosition < getItemCount()) {
                    notifyItemChanged(playingPosition);
                }
                // The new row is rebound separately only when it differs, which avoids notifying
                // the same row twice.
                if (newPosition != playingPosition) {
                    notifyItemChanged(newPosition);
                }
            }
        }

    }

    public interface OnDownloadListener {
        void onDownloadClick(int position);
    }
}
