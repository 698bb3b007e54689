/*
 * Lists the songs of a music list as rows, each showing a row number or a playing indicator, the
 * song and artist, a VIP badge and a delete button. setMusicList and refreshMusicList replace the
 * backing list and rebind every row. onBindViewHolder compares each row with the player's current
 * music and status to pick the indicator. Delete clicks go through the shared clickListener, which
 * reads the row position from the button's tag and passes it to the ItemClickListener set by
 * setOnDeleteListener. setDeepMode switches between light and dark colours and drawables on the
 * next rebind.
 */
package cn.zenrevik.kwmusiccar.ui.nowplaying;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import account.PlayerManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;
import app.skin.SkinManager;
import skinview.SkinViewHelper;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingAdapter extends BaseListAdapter {

    private Context context;
    private List<Music> items = new ArrayList<>();
    /**
     * When true, rows use white text and the white drawable variants; when false, black ones. It
     * is set by the constructor and by setDeepMode.
     */
    private boolean lightTheme = false;

    public NowPlayingAdapter(Context context, boolean lightTheme) {
        this.context = context;
        this.lightTheme = lightTheme;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        Music music = getItem(position);
        // The row matching the player's current music hides its number and shows the indicator.
        // Its drawable is replaced on every bind, so a paused track shows a static image rather
        // than a running animation.
        if (music.isSameMusic(PlayerManager.getMusicPlayer().getCurrentMusic())) {
            musicViewHolder.indexText.setVisibility(View.GONE);
            musicViewHolder.playingAnim.setVisibility(View.VISIBLE);
            PlayProxy.Status status = PlayerManager.getMusicPlayer().getStatus();
            if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                musicViewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(lightTheme ? R.drawable.anim_playing_white : R.drawable.anim_playing_black));
                // The cast holds only because the skin drawable for these animation resources is
                // an AnimationDrawable. setOneShot(false) keeps it looping while playback or
                // buffering lasts.
                AnimationDrawable animationDrawable = (AnimationDrawable) musicViewHolder.playingAnim.getDrawable();
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            } else {
                musicViewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(lightTheme ? R.drawable.light_play_01 : R.drawable.dark_play_01));
            }
        } else {
            musicViewHolder.indexText.setVisibility(View.VISIBLE);
            // Positions are zero-based, so the first row shows "1".
            musicViewHolder.indexText.setText(position + 1 + "");
            // INVISIBLE keeps the indicator's layout space reserved, unlike the GONE used for the
            // number in the playing row.
            musicViewHolder.playingAnim.setVisibility(View.INVISIBLE);
        }
        // The VIP badge is hidden when any one of the three flags holds, and shown only when all
        // three are false.
        if (music.canPlayFluent() || music.isCollectedMusic() || music.isFreeStreamable()) {
            SkinViewHelper.hide(musicViewHolder.vipIcon);
        } else {
            SkinViewHelper.show(musicViewHolder.vipIcon);
        }
        // Each bind rewrites the tag, so a recycled holder always reports its current position.
        musicViewHolder.deleteButton.setTag(position);
        musicViewHolder.deleteButton.setOnClickListener(clickListener);
        musicViewHolder.songText.setText(music.name);
        musicViewHolder.artistText.setText(music.artist);

        // Colours are reapplied on every bind, which is how a setDeepMode change reaches rows
        // already on screen.
        musicViewHolder.applyTheme(lightTheme);
    }

    // The delete button's tag carries the item position
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A tag that does not parse as an integer leaves pos at -1, so the click is
                // dropped. A null tag becomes "null" and fails the same way, and with no listener
                // set the click is also dropped.
                int pos = -1;
                try {
                    pos = Integer.parseInt(v.getTag() + "");
                } catch (NumberFormatException e) {
                }
                if (pos > -1) {
                    listener.onDeleteClick(NowPlayingAdapter.this, pos);
                }
            }
        }
    };


    /**
     * A null list empties the adapter instead of failing, and in both cases every row is rebound.
     */
    public void setMusicList(MusicList musicList) {
        if (musicList == null) {
            items = new ArrayList<>();
        } else {
            items = musicList.toList();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Music getItem(int position) {
        // There is no bounds check, so a position out of range throws from ArrayList.get.
        return items.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nowplaying_music, parent, false));
    }

    public static class MusicViewHolder extends BaseViewHolder {
        private ImageView vipIcon;
        private TextView songText;
        private TextView artistText;
        private TextView deleteButton;
        private TextView indexText;
        private ImageView playingAnim;

        public MusicViewHolder(View view) {
            super(view);
            deleteButton = view.findViewById(R.id.iv_delete);
            playingAnim = view.findViewById(R.id.iv_now_playing_anim);
            indexText = view.findViewById(R.id.tv_index);
            songText = view.findViewById(R.id.tv_song);
            artistText = view.findViewById(R.id.tv_artist);
            vipIcon = view.findViewById(R.id.img_vip);
        }

        public void applyTheme(boolean lightTheme) {
            // Primary text gets solid white or black, while the artist text gets the 60 variant of
            // the same colour.
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(lightTheme ? R.color.white : R.color.black), deleteButton, indexText, songText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(lightTheme ? R.color.white_60 : R.color.black_60), artistText);
        }
    }


    public interface ItemClickListener {
        /**
         * position is the zero-based row index read from the delete button's tag.
         */
        void onDeleteClick(NowPlayingAdapter nowPlayingAdapter, int position);
    }


    private ItemClickListener listener;

    public void setOnDeleteListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Behaves exactly like setMusicList, including the null case.
     */
    public void refreshMusicList(MusicList musicList) {
        setMusicList(musicList);
    }

    /**
     * true selects the white palette; notifyDataSetChanged rebinds so every row picks it up.
     */
    public void setDeepMode(boolean lightTheme) {
        this.lightTheme = lightTheme;
        notifyDataSetChanged();
    }
}
