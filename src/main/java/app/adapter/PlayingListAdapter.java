/*
 * Shows the play queue, which holds either Music items or ChapterBean items, depending on a play
 * type stored with the data. setData stores the type and the items together. onBindViewHolder
 * sends type 1 to bindMusic and type 4 to bindChapter; on a type or class mismatch it logs and
 * leaves the holder as it was. Both binders mark the current entry with the playing animation and
 * highlight colours: bindMusic gets the current entry from PlayerManager and bindChapter gets it
 * from Services settings. lightTheme chooses between two colour sets.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import account.PlayerManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import logging.Logger;
import app.services.Services;
import app.skin.SkinManager;
import skinview.SkinViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayingListAdapter extends BaseListAdapter {
    private final Context context;
    /**
     * Raw Object list because it holds either element type. Its contents must match playType for
     * rows to bind.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * 1 for music, 4 for chapters. It is 0 before the first setData and after clear(), and no bind
     * branch handles 0.
     */
    private int playType;
    /**
     * Starts true. When true, the current title uses kw_color_white and other text uses
     * lyric_item_name; when false they use shallow_text and shallow_text_c2.
     */
    private boolean lightTheme = true;

    public PlayingListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PlayingViewHolder nowPlayingViewHolder;
        // Any other holder class is logged and left unbound.
        if (holder instanceof PlayingViewHolder) {
            nowPlayingViewHolder = (PlayingViewHolder) holder;
        } else {
            nowPlayingViewHolder = null;
        }
        if (nowPlayingViewHolder == null) {
            Logger.error("PlayingListAdapter", "[onBindViewHolder] error nowPlayingViewHolder is null");
            return;
        }

        Object item = getItem(position);
        // play type 1 holds Music items, 4 holds ChapterBean items
        if (playType == 1) {
            if (item instanceof Music) {
                bindMusic(position, nowPlayingViewHolder, (Music) item);
            } else {
                Logger.error("PlayingListAdapter", "[onBindViewHolder] error item is not Music");
            }
        } else if (playType == 4) {
            if (item instanceof ChapterBean) {
                bindChapter(position, nowPlayingViewHolder, (ChapterBean) item);
            } else {
                Logger.error("PlayingListAdapter", "[onBindViewHolder] error item is not ChapterBean");
            }
        } else {
            Logger.error("PlayingListAdapter", "[onBindViewHolder] error unknown play type");
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public int getPlayType() {
        return playType;
    }

    /**
     * The raw List is copied into the owned list, and the type and items must agree, for example
     * setData(4, chapters). A null list throws at addAll after playType has been changed and the
     * old items cleared.
     */
    public void setData(int playType, List items) {
        this.playType = playType;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear(){
        // Resetting to 0 means any bind after this logs an unknown play type.
        this.playType = 0;
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        // Rebinding is what applies the new colour set to visible rows.
        notifyDataSetChanged();
    }

    public void bindChapter(int position, PlayingViewHolder viewHolder, ChapterBean chapter) {
        if (chapter == null) {
            return;
        }
        // Chapters set the index text on every bind; bindMusic sets it only for rows that are not
        // current.
        viewHolder.indexView.setText(String.valueOf(position + 1));
        // The current chapter is read once per bind and matched with equals.
        ChapterBean currentChapter = Services.getSettings().getCurrentChapter();

        // A chapter with an empty artist hides the artist line.
        viewHolder.artistView.setVisibility(StringUtils.isEmpty(chapter.mArtist) ? View.GONE : View.VISIBLE);
        if (chapter.equals(currentChapter)) {
            viewHolder.indexView.setVisibility(View.GONE);
            viewHolder.playingAnim.setVisibility(View.VISIBLE);

            // This status comes from the chapter-side PlayProxy through Services settings, not
            // from PlayerManager.
            PlayProxy.Status status = Services.getSettings().getStatus();
            if (status == PlayProxy.Status.PLAYING
                    || status == PlayProxy.Status.BUFFERING) {
                viewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));

                Drawable drawable = viewHolder.playingAnim.getDrawable();
                // The instanceof check lets a drawable that does not animate be shown without
                // failing.
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                }
            } else {
                viewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
            }

            int songColor = SkinManager.getInstance().getColor(lightTheme ? R.color.kw_color_white : R.color.shallow_text);
            viewHolder.songView.setTextColor(songColor);

            int artistColor = SkinManager.getInstance().getColor(lightTheme ? R.color.lyric_item_name : R.color.shallow_text_c2);
            viewHolder.artistView.setTextColor(artistColor);
        } else {
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.playingAnim.setVisibility(View.GONE);
            // The static frame is set again so a recycled holder stops animating.
            viewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));

            int textColor = SkinManager.getInstance().getColor(lightTheme ? R.color.lyric_item_name : R.color.shallow_text_c2);
            viewHolder.songView.setTextColor(textColor);
            viewHolder.indexView.setTextColor(textColor);
            viewHolder.artistView.setTextColor(textColor);
        }

        viewHolder.songView.setText(chapter.mName);
        viewHolder.artistView.setText(chapter.mArtist);

        // Chapters never show the VIP or hi-res badges.
        viewHolder.vipIcon.setVisibility(View.GONE);
        viewHolder.hiresIcon.setVisibility(View.GONE);
    }

    public void bindMusic(int position, PlayingViewHolder viewHolder, Music item) {
        if (item == null) {
            return;
        }
        // The current music comes from PlayerManager and is matched with isSameMusic.
        if (item.isSameMusic(PlayerManager.getInstance().getCurrentMusic())) {
            viewHolder.indexView.setVisibility(View.GONE);
            viewHolder.playingAnim.setVisibility(View.VISIBLE);

            // The fully qualified name is needed because the imported PlayProxy is the chapter
            // one.
            cn.zenrevik.service.PlayProxy.Status status = PlayerManager.getInstance().getStatus();
            if (status == cn.zenrevik.service.PlayProxy.Status.PLAYING
                    || status == cn.zenrevik.service.PlayProxy.Status.BUFFERING) {
                viewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));

                Drawable drawable = viewHolder.playingAnim.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                }
            } else {
                viewHolder.playingAnim.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
            }

            int songColor = SkinManager.getInstance().getColor(lightTheme ? R.color.kw_color_white : R.color.shallow_text);
            viewHolder.songView.setTextColor(songColor);

            int artistColor = SkinManager.getInstance().getColor(lightTheme ? R.color.lyric_item_name : R.color.shallow_text_c2);
            viewHolder.artistView.setTextColor(artistColor);
        } else {
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.indexView.setText(position + 1 + "");
            // INVISIBLE keeps the icon's space in the layout, whereas bindChapter uses GONE.
            viewHolder.playingAnim.setVisibility(View.INVISIBLE);

            int textColor = SkinManager.getInstance().getColor(lightTheme ? R.color.lyric_item_name : R.color.shallow_text_c2);
            viewHolder.songView.setTextColor(textColor);
            viewHolder.indexView.setTextColor(textColor);
            viewHolder.artistView.setTextColor(textColor);
        }

        // Same badge rule as the music list: the badge shows only when fluent play, collected and
        // free-streamable are all false.
        boolean vipIconShowing = !(item.canPlayFluent() || item.isCollectedMusic() || item.isFreeStreamable());
        if (vipIconShowing) {
            SkinViewHelper.show(viewHolder.vipIcon);
        } else {
            SkinViewHelper.hide(viewHolder.vipIcon);
        }
        if (item.isHighQualityFlag()) {
            SkinViewHelper.show(viewHolder.hiresIcon);
        } else {
            SkinViewHelper.hide(viewHolder.hiresIcon);
        }
        // Each of the four badge combinations picks its own title width resource: both badges
        // x170, VIP only x210, hi-res only x180, none x260.
        if (vipIconShowing && item.isHighQualityFlag()) {
            viewHolder.songView.setMaxWidth(KwApp.getInstance().getResources().getDimensionPixelSize(R.dimen.x170));
        } else if (vipIconShowing && !item.isHighQualityFlag()) {
            viewHolder.songView.setMaxWidth(KwApp.getInstance().getResources().getDimensionPixelSize(R.dimen.x210));
        } else if (!vipIconShowing && item.isHighQualityFlag()) {
            viewHolder.songView.setMaxWidth(KwApp.getInstance().getResources().getDimensionPixelSize(R.dimen.x180));
        } else {
            viewHolder.songView.setMaxWidth(KwApp.getInstance().getResources().getDimensionPixelSize(R.dimen.x260));
        }

        viewHolder.songView.setText(item.name);
        // Made visible again because bindChapter may have hidden the artist line on this recycled
        // holder.
        viewHolder.artistView.setVisibility(View.VISIBLE);
        viewHolder.artistView.setText(item.artist);
    }

    public static class PlayingViewHolder extends BaseViewHolder {
        private final ImageView playingAnim;
        private final TextView indexView;
        private final TextView songView;
        private final TextView artistView;
        private final ImageView vipIcon;
        private final ImageView hiresIcon;

        public PlayingViewHolder(View itemView) {
            super(itemView);
            playingAnim = itemView.findViewById(R.id.iv_now_playing_anim);
            indexView = itemView.findViewById(R.id.tv_index);
            songView = itemView.findViewById(R.id.tv_song);
            artistView = itemView.findViewById(R.id.tv_artist);
            vipIcon = itemView.findViewById(R.id.img_vip);
            hiresIcon = itemView.findViewById(R.id.img_hires);
        }
    }
}
