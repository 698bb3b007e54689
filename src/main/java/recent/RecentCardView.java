/*
 * Builds the recent-play card in code: a header with a title and a "more" text, then a row with a
 * cover image and two text lines. bindData fills the row from a ChapterResponse and keeps that
 * response, so a tap on the row reports the response last bound. Both click handlers read the
 * listener when clicked, so setListener can be called after construction.
 */
package recent;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import chapter.ChapterView;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import imageloader.ImageLoader;
import recentchapter.ChapterResponse;

/**
 * The young mode's recent-play card: a title with a "more" link over the last played book, its
 * chapter and whether it is playing.
 */
public class RecentCardView extends LinearLayout implements ChapterView {

    /**
     * Both callbacks are optional to handle; clicks do nothing while no listener is set.
     */
    public interface Listener {
        void onMoreClick();

        void onRecentClick(@Nullable ChapterResponse chapterResponse);
    }

    private final ImageView coverView;
    private final TextView bookView;
    private final TextView chapterView;
    private Listener listener;
    @Nullable
    private ChapterResponse response;

    public RecentCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 8 dp to pixels. At a density of 2.0 this gives 16 px of padding on every side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText(R.string.young_mode_my_recent_play);
        title.setTextSize(18);
        // Zero width with weight 1 lets the title fill the header, which pushes the "more" text to
        // the end.
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView more = new TextView(context);
        more.setText("更多");
        more.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick();
            }
        });
        header.addView(more);
        addView(header);

        LinearLayout card = new LinearLayout(context);
        card.setGravity(Gravity.CENTER_VERTICAL);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An 80 dp square cover, which is 160 px at a density of 2.0.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        card.addView(coverView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        bookView = new TextView(context);
        bookView.setTextSize(16);
        chapterView = new TextView(context);
        texts.addView(bookView);
        texts.addView(chapterView);
        card.addView(texts);
        // Passes the response from the last bindData, which can be null if nothing was bound or
        // null was bound.
        card.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecentClick(response);
            }
        });
        addView(card);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the response for the row's click even when it holds no recent entry.
     */
    @Override
    public void bindData(@Nullable ChapterResponse response) {
        this.response = response;
        RecentBean bean = response == null ? null : response.getRecentBean();
        // With no entry, both texts and the cover are cleared, so an earlier book is not left
        // showing.
        if (bean == null) {
            bookView.setText("");
            chapterView.setText("");
            coverView.setImageDrawable(null);
            return;
        }
        bookView.setText(bean.bookName);
        // The chapter line gets a now-playing prefix only while the status is PLAYING.
        boolean playing = response.getStatus() == PlayerState.Status.PLAYING;
        chapterView.setText(playing ? "正在播放：" + bean.chapterName : bean.chapterName);
        ImageLoader.with(this).load(bean.img).apply(ImageLoader.defaultOptions()).into(coverView);
    }
}
