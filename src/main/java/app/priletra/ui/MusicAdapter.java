/*
 * Binds Music items to rows and marks the track that PlayerManager reports as current.
 * onCreateViewHolder inflates the shared chapter row layout and caches its views in
 * MusicViewHolder. onBindViewHolder fills the text and switches each row between a playing look
 * (selected background, animated indicator, highlight colours) and an idle look. The list is held
 * by reference: setMusics swaps it and addMusics grows it in place, each redrawing all rows.
 */
package app.priletra.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;

import com.airbnb.lottie.LottieAnimationView;

import account.PlayerManager;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseListAdapter {

    /**
     * Not copied; addMusics calls addAll on it, so a list given to the constructor or to setMusics
     * has to be modifiable.
     */
    private List<Music> musics;
    private Context context;

    public MusicAdapter(Context context) {
        this(context, new ArrayList<Music>());
    }

    public MusicAdapter(Context context, List<Music> musics) {
        this.musics = musics;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        MusicViewHolder viewHolder = (MusicViewHolder) holder;

        Music music = musics.get(position);
        viewHolder.nameView.setText(music.name);
        viewHolder.artistView.setText(music.artist);

        // The match does not depend on any player state code; equality with the current music
        // alone decides.
        boolean equals = music.equals(PlayerManager.getInstance().getCurrentMusic());
        if (equals) {
            viewHolder.rootView.setBackgroundResource(R.drawable.priletra_detail_item_select_bg);

            viewHolder.playView.setVisibility(View.VISIBLE);
            PlayProxy.Status status = PlayerManager.getInstance().getStatus();
            // Loops the indicator forever while playing or buffering; any other status pauses it
            // on its current frame.
            if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                viewHolder.playView.playAnimation();
                viewHolder.playView.setRepeatCount(ValueAnimator.INFINITE);

            } else {
                viewHolder.playView.pauseAnimation();
            }

            viewHolder.indexView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.priletra_chapter_select_color));
            viewHolder.artistView.setTextColor(context.getResources().getColor(R.color.priletra_chapter_select_color));
        } else {

            // Recycled rows may still carry the current-row look, so each setting made above is
            // reverted here, including clearing the selected background.
            viewHolder.playView.setVisibility(View.GONE);
            viewHolder.playView.cancelAnimation();
            viewHolder.indexView.setVisibility(View.VISIBLE);
            // Shows the zero-based row position, so the first row reads 0.
            viewHolder.indexView.setText(position + "");
            viewHolder.rootView.setBackground(null);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.priletra_text_color));
            viewHolder.artistView.setTextColor(context.getResources().getColor(R.color.priletra_chapter_color));

        }
    }

    public List<Music> getMusics() {
        return musics;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(KwApp.getInstance())
                .inflate(R.layout.priletra_chapter_item, parent, false);
        MusicViewHolder holder = new MusicViewHolder(view);
        return holder;
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    /**
     * Ignores null. With append=false the batch goes in front of the existing items and keeps its
     * order; either way every row is redrawn.
     */
    public void addMusics(List<Music> musicList, boolean append) {
        if (musicList == null) return;
        if (append) {
            this.musics.addAll(musicList);
        } else {
            this.musics.addAll(0, musicList);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up its views by the same ids as the chapter row, since both adapters inflate one
     * layout.
     */
    public static class MusicViewHolder extends BaseViewHolder {

        private TextView indexView;
        private TextView nameView;
        private TextView artistView;
        private LottieAnimationView playView;
        private View rootView;

        public MusicViewHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.text_index);
            nameView = view.findViewById(R.id.chapter_name);
            artistView = view.findViewById(R.id.chapter_artist);
            playView = view.findViewById(R.id.img_play);
            rootView = view.findViewById(R.id.layout_item_root);
        }
    }
}
