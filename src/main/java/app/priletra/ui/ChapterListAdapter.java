/*
 * Binds a list of ChapterBean entries to list rows and marks the chapter that is currently
 * playing. onCreateViewHolder inflates one row layout and caches its views in ChapterViewHolder.
 * onBindViewHolder then fills a row from the list and gives it either the playing look or the idle
 * look. The list is held by reference: setChapters swaps it, addChapters grows it in place, and
 * both redraw every row.
 */
package app.priletra.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.services.Services;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import com.airbnb.lottie.LottieAnimationView;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends BaseListAdapter {

    /**
     * Held by reference, not copied; addChapters mutates it, so any list passed in must support
     * addAll.
     */
    private List<ChapterBean> chapters;
    private Context context;

    public ChapterListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public ChapterListAdapter(Context context, List<ChapterBean> chapters) {
        this.chapters = chapters;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ChapterViewHolder viewHolder = (ChapterViewHolder) holder;

        ChapterBean chapter = chapters.get(position);
        viewHolder.nameView.setText(chapter.mName);
        viewHolder.artistView.setText(chapter.mArtist);

        // A row counts as current only when the player state code is 4 and the chapter equals the
        // one stored in settings; in any other state no row is highlighted.
        boolean equals = false;
        if (PlayerStateManager.getInstance().getPlayerState().getStateCode() == 4) {
            equals = chapter.equals(Services.getSettings().getCurrentChapter());
        }

        if (equals) {
            viewHolder.playView.setVisibility(View.VISIBLE);
            PlayProxy.Status status = Services.getSettings().getStatus();
            // Both PLAYING and BUFFERING run the indicator in an endless loop; any other status
            // pauses it on its current frame while it stays visible.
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
            // Rows are recycled, so the idle branch has to undo everything the current branch set:
            // hide and cancel the animation, show the index again and restore both text colours.
            viewHolder.playView.setVisibility(View.GONE);
            viewHolder.playView.cancelAnimation();
            viewHolder.indexView.setVisibility(View.VISIBLE);
            // Shows the chapter's own mIndex field, not the row position.
            viewHolder.indexView.setText(chapter.mIndex + "");

            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.priletra_text_color));
            viewHolder.artistView.setTextColor(context.getResources().getColor(R.color.priletra_chapter_color));

        }
    }

    public List<ChapterBean> getChapters() {
        return chapters;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(KwApp.getInstance())
                .inflate(R.layout.priletra_chapter_item, parent, false);
        ChapterViewHolder holder = new ChapterViewHolder(view);
        return holder;
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Replaces the reference and redraws all rows; later addChapters calls then mutate this new
     * list.
     */
    public void setChapters(List<ChapterBean> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. With append=false the whole batch goes in front in its own order,
     * e.g. [3,4] added to [5,6] gives [3,4,5,6].
     */
    public void addChapters(List<ChapterBean> chapterBeanList, boolean append) {
        if (chapterBeanList == null) return;
        if (append) {
            this.chapters.addAll(chapterBeanList);
        } else {
            this.chapters.addAll(0, chapterBeanList);
        }
        notifyDataSetChanged();
    }

    public static class ChapterViewHolder extends BaseViewHolder {

        private TextView indexView;
        private TextView nameView;
        private TextView artistView;
        private LottieAnimationView playView;
        private View rootView;

        public ChapterViewHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.text_index);
            nameView = view.findViewById(R.id.chapter_name);
            artistView = view.findViewById(R.id.chapter_artist);
            playView = view.findViewById(R.id.img_play);
            rootView = view.findViewById(R.id.layout_item_root);
        }
    }
}
