/*
 * Shows a list of Music rows and styles each row from several inputs: night mode, whether the
 * track is collected, its playback and download rights, and whether it is the track playing now.
 * Binding reads SkinManager, PlayerStateManager and PlayerManager at bind time, so rows change
 * only when the adapter is notified. A tap on a row's download icon is passed to the
 * MusicClickListener set through setClickListener. The row layout is chosen from screen
 * orientation when each holder is created.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import account.PlayerManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import app.activity.MusicUtils;
import app.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter3 extends BaseListAdapter {
    /**
     * The adapter owns this list; setItems copies the caller's entries into it and does not keep
     * the caller's list.
     */
    private List<Music> items = new ArrayList<>();
    /**
     * May be null, in which case download-icon taps do nothing.
     */
    private MusicClickListener clickListener;

    public MusicListAdapter3(Fragment parent) {
        super(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        MusicViewHolder holder = (MusicViewHolder)viewHolder;
        final Music music = getItem(position);
        // A null entry in the list hides its row instead of binding it.
        if (music == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // Collected tracks use the c4 colour for all three texts and hide the download icon. Other
        // tracks use one colour for title and index and another for artist and download icon.
        if (music.isCollectedMusic()) {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c4),
                        holder.titleView,
                        holder.indexView,
                        holder.artistView);
            }
            else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c4),
                        holder.titleView,
                        holder.indexView,
                        holder.artistView);
            }
            ViewUtils.setVisibility(View.GONE, holder.downloadIcon);
        }
        else {
            // Visibility is set again because a recycled holder may come from a collected row that
            // hid the icon.
            ViewUtils.setVisibility(View.VISIBLE, holder.downloadIcon);
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1),
                        holder.titleView,
                        holder.indexView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2),
                        holder.artistView,
                        holder.downloadIcon);
            }
            else{
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text),
                        holder.titleView,
                        holder.indexView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2),
                        holder.downloadIcon,
                        holder.artistView);
            }
        }
        holder.titleView.setText(music.name);
        // The vertical layout shows the bare artist. The other layout prefixes a dash, so the
        // artist text becomes " - Artist" next to the title.
        holder.artistView.setText((DeviceUtils.isVerticalScreen() ? "" : (" - ")) + music.artist);
        // The index is 1-based: position 0 shows "1".
        holder.indexView.setText("" + (position + 1));

        // The VIP badge shows only when the track can play fluently, is collected and is
        // free-streamable are all false.
        if (music.canPlayFluent() || music.isCollectedMusic() || music.isFreeStreamable()) {
            holder.vipIcon.setVisibility(View.GONE);
        }
        else {
            holder.vipIcon.setVisibility(View.VISIBLE);
        }
        holder.hiresIcon.setVisibility(music.isHighQualityFlag() ? View.VISIBLE : View.GONE);

        // For the current track, the play icon takes the place of the index number.
        if (PlayerStateManager.getInstance().isPlayingMusic(music)) {
            holder.indexView.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);

            PlayProxy.Status status = PlayerManager.getInstance().getStatus();
            // Playing or buffering shows the looping animation; any other status shows the static
            // first frame. The cast requires the skin drawable to be an AnimationDrawable.
            if (status == PlayProxy.Status.PLAYING
                    || status == PlayProxy.Status.BUFFERING) {
                holder.playIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));
                AnimationDrawable drawable = (AnimationDrawable) holder.playIcon.getDrawable();
                drawable.setOneShot(false);
                drawable.start();
            }
            else {
                holder.playIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
            }
        }
        else {
            holder.indexView.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            // The static frame is set again so a recycled holder does not keep animating.
            holder.playIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
        }

        holder.buttonLayout.setVisibility(View.VISIBLE);
        holder.collectIcon.setVisibility(View.GONE);
        // A new listener on each bind captures this row's music. It reads clickListener at click
        // time, so a listener set later still applies.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMusicClick(music);
                }
            }
        });
        // Label priority is downloaded, then free-streamable, then not fluently downloadable, then
        // plain download. A track that is both downloaded and free-streamable shows the success
        // label.
        if (MusicUtils.isDownloaded(music)) {
            holder.downloadIcon.setText(R.string.play_download_success);
        }
        else if (music.isFreeStreamable()) {
            holder.downloadIcon.setText(R.string.play_download_pay);
        }
        else if (!music.canDownloadFluent()) {
            holder.downloadIcon.setText(R.string.play_download_vip);
        }
        else {
            holder.downloadIcon.setText(R.string.play_download);
        }
        // Only the last row hides its divider. With 3 items, rows 0 and 1 show it and row 2 does
        // not.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setBackgroundResource(
                    SkinManager.getInstance().isNightMode() ?
                            R.color.kw_common_cl_white_alpha_10 :
                            R.color.kw_common_cl_black_alpha_10);
        }
    }

    @Override
    public Music getItem(int position) {
        // Uses List.get, so a position outside 0..size-1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Orientation is checked only at creation, so holders made before a rotation keep their
        // old layout.
        if (DeviceUtils.isVerticalScreen()) {
            return new MusicViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_music_list_vertical, parent, false));
        }
        MusicViewHolder musicViewHolder = new MusicViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_music_list, parent, false));
        // Only the horizontal layout has its background cleared.
        musicViewHolder.itemView.setBackground(null);
        return musicViewHolder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<Music> items) {
        // Clear then addAll replaces every row. A null argument throws at addAll after the list
        // has already been emptied.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setClickListener(MusicClickListener listener) {
        this.clickListener = listener;
    }

    public interface MusicClickListener {
        void onMusicClick(Music music);
    }

    public static class MusicViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView indexView;
        private TextView artistView;
        private ImageView vipIcon, hiresIcon, playIcon;
        private IconFontTextView collectIcon, downloadIcon, mvIcon;
        private View buttonLayout, divider;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(androidx.media.R.id.text);
            indexView = itemView.findViewById(R.id.text_index);
            artistView = itemView.findViewById(R.id.text_artist);
            collectIcon = itemView.findViewById(R.id.iv_collect);
            divider = itemView.findViewById(R.id.diver);
            buttonLayout = itemView.findViewById(R.id.btn_linear);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            mvIcon = itemView.findViewById(R.id.iv_mv);
            vipIcon = itemView.findViewById(R.id.img_vip);
            hiresIcon = itemView.findViewById(R.id.img_hires);
            playIcon = itemView.findViewById(R.id.img_play);
        }
    }
}
