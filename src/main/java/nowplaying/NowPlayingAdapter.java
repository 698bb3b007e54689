/*
 * Shows a play queue of KwMusic rows and marks the entry at playingIndex. That row hides its
 * number, shows an animation that runs only while status is PLAYING, and uses the highlight
 * colour. setList and setStatus only store their values, while setPlayingIndex redraws only when
 * the index actually changes, so callers must refresh after the other two.
 */
package nowplaying;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.skin.SkinManager;

import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingAdapter extends BaseListAdapter {
    private List<KwMusic> list = new ArrayList<>();
    /**
     * Starts at 0, so the first row is marked as playing until setPlayingIndex is called.
     */
    private int playingIndex = 0;
    private Context context;
    /**
     * Null until setStatus is called; the playing row treats null as not playing and shows the
     * still frame.
     */
    private PlayProxy.Status status;

    public NowPlayingAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        NowPlayingHolder nowPlayingHolder = (NowPlayingHolder) holder;
        KwMusic kwMusic = getItem(position);
        if (playingIndex == position) {
            nowPlayingHolder.indexView.setVisibility(View.GONE);
            nowPlayingHolder.animView.setVisibility(View.VISIBLE);

            // 根据播放状态显示动画
            if (status == PlayProxy.Status.PLAYING) {
            nowPlayingHolder.animView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));
           // The cast needs anim_page_playing from the skin to be an AnimationDrawable;
           // setOneShot(false) makes it loop instead of stopping after one pass.
           AnimationDrawable anim = (AnimationDrawable) nowPlayingHolder.animView.getDrawable();
             anim.setOneShot(false);
            anim.start();
            } else {
               // 非播放状态，显示静止帧
               nowPlayingHolder.animView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
            }
            nowPlayingHolder.songView.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_highlight));
            nowPlayingHolder.artistView.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_highlight));
        } else {
            nowPlayingHolder.songView.setTextColor(SkinManager.getInstance().getColor(R.color.text_color));
            nowPlayingHolder.artistView.setTextColor(SkinManager.getInstance().getColor(R.color.text_color));
            nowPlayingHolder.indexView.setVisibility(View.VISIBLE);
            // Numbers are one-based, so position 0 shows 1.
            nowPlayingHolder.indexView.setText(position + 1 + "");
            nowPlayingHolder.background.setBackgroundColor(Color.TRANSPARENT);
            // INVISIBLE rather than GONE, so non-playing rows keep the animation's layout space.
            nowPlayingHolder.animView.setVisibility(View.INVISIBLE);
        }

        nowPlayingHolder.songView.setText(kwMusic.getName());
        nowPlayingHolder.artistView.setText(kwMusic.getAuthor());
    }

    @Override
    public KwMusic getItem(int position) {
        return list.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NowPlayingHolder(LayoutInflater.from(context).inflate(R.layout.item_nowplaying, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the caller's list itself and does not redraw; notify afterwards.
     */
    public void setList(List<KwMusic> list) {
        this.list = list;
    }

    /**
     * Redraws only on change: calling setStatus and then setPlayingIndex with the same index
     * leaves the animation as it was until some other refresh.
     */
    public void setPlayingIndex(int playingIndex) {
        if (this.playingIndex != playingIndex) {
            this.playingIndex = playingIndex;
            notifyDataSetChanged();
        }
    }

    public void setStatus(PlayProxy.Status status) {
        this.status = status;
    }

    public static class NowPlayingHolder extends BaseViewHolder{

        private ImageView animView;

        private TextView indexView;

        private TextView songView;
        private TextView artistView;
        private View background;

        public NowPlayingHolder(View itemView) {
            super(itemView);
            this.animView = itemView.findViewById(R.id.iv_now_playing_anim);
            this.indexView = itemView.findViewById(R.id.tv_index);
            // The index colour is set once per holder here; onBindViewHolder does not change it.
            this.indexView.setTextColor(SkinManager.getInstance().getColor(R.color.text_color));
            this.songView = itemView.findViewById(R.id.tv_song);
            this.artistView = itemView.findViewById(R.id.tv_artist);
            this.background = itemView.findViewById(R.id.item_nowplaying_bg);
        }
    }
}
