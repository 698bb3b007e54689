/*
 * Holds the views of one track row and switches its now-playing look. With isPlaying true,
 * bindPlayState replaces the index number with a play indicator, animated while the player status
 * is PLAYING or BUFFERING. It also sets a highlighted background and title colour by dark mode and
 * bolds the title. With isPlaying false it hides the indicator, clears the background, shows the
 * index and removes the bold, leaving title colours to the caller.
 */
package app.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;

import account.PlayerManager;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;

public class SearchMusicHolder extends BaseListAdapter.BaseViewHolder {
    public TextView titleText;
    public TextView indexText;
    public TextView artistText;
    public IconFontTextView collectIcon;
    public IconFontTextView downloadIcon;
    public IconFontTextView mvIcon;
    public ImageView vipImage;
    public ImageView hiresImage;
    public ImageView playImage;

    public SearchMusicHolder(View itemView) {
        super(itemView);
        // The title is looked up by the id from androidx.media's R class, so the row layout must
        // declare that id.
        titleText = itemView.findViewById(androidx.media.R.id.text);
        indexText = itemView.findViewById(R.id.text_index);
        artistText = itemView.findViewById(R.id.text_artist);
        collectIcon = itemView.findViewById(R.id.iv_collect);
        downloadIcon = itemView.findViewById(R.id.iv_download);
        mvIcon = itemView.findViewById(R.id.iv_mv);
        vipImage = itemView.findViewById(R.id.img_vip);
        hiresImage = itemView.findViewById(R.id.img_hires);
        playImage = itemView.findViewById(R.id.img_play);
    }

    public void bindPlayState(boolean isDarkMode, Music music, boolean isPlaying, int pos) {

        if (isPlaying) {
            //标记正在播放音乐
            ViewUtils.setVisibility(View.GONE, indexText);
            playImage.setVisibility(View.VISIBLE);

            // The status is read only at bind time, so switching between the animated and static
            // indicator needs a rebind.
            PlayProxy.Status status = PlayerManager.getPlayControl().getStatus();
            if ((status == PlayProxy.Status.PLAYING) || (status == PlayProxy.Status.BUFFERING)) {
                playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));
                AnimationDrawable ad = (AnimationDrawable) playImage.getDrawable();
                // The drawable from anim_page_playing is cast to AnimationDrawable, and
                // setOneShot(false) makes it loop until it is replaced.
                ad.setOneShot(false);
                ad.start();
            } else {
                // Any other status shows the static gif_00000 frame.
                playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
            }

            if (isDarkMode) {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_item_music_deep), itemView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), titleText);

            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_item_music), itemView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), titleText);
            }
            titleText.getPaint().setFakeBoldText(true);
        } else {

            //去掉播放标记
            playImage.setVisibility(View.GONE);
            // Resetting to the static frame keeps a recycled holder from carrying the running
            // animation into a row that is not playing.
            playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));

            // Only the background and bold are undone here. MusicItemAdapter sets the title colour
            // before calling this, so no colour reset is needed.
            itemView.setBackground(null);
            ViewUtils.setVisibility(View.VISIBLE, indexText);
            // The bold is set on the view's own paint, which stays with a reused holder, so it
            // must be cleared explicitly.
            titleText.getPaint().setFakeBoldText(false);
        }
    }

}
