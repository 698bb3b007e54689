/*
 * Shows ad pages in a horizontal list that a PagerSnapHelper snaps to one page at a time. While
 * autoPlay is on, the nextPage runnable scrolls to the following page every PAGE_INTERVAL_MS and
 * wraps from the last page to the first. setAutoPlay removes any pending post before it posts
 * again, so at most one is queued. Scroll movement and settled pages go to every scroll listener,
 * settled pages also go to the page listener, and adapter clicks go to whichever click listener is
 * set at that moment.
 */
package cn.zenrevik.commercialization;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import banner.BannerAdapter;
import banner.BannerClickListener;
import banner.BannerItemListener;
import banner.BannerPageListener;
import banner.BannerScrollListener;
import banner.OnBannerClickListener;

/**
 * An ad banner: its pages side by side, one at a time, moving on to the next page every few
 * seconds while auto play is on.
 */
public class BannerRecyclerView extends RecyclerView {

    private static final long PAGE_INTERVAL_MS = 3000;

    private final LinearLayoutManager layoutManager;
    private final List<BannerScrollListener> scrollListeners = new ArrayList<>();
    private BannerAdapter bannerAdapter;
    private BannerClickListener clickListener;
    private BannerPageListener pageListener;
    private boolean autoPlay;

    /**
     * With 3 pages and page 2 showing, (2 + 1) % 3 scrolls back to page 0. When autoPlay is off or
     * there are fewer than two pages, the runnable does not post itself again, so the cycle stops
     * until setAutoPlay(true).
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = bannerAdapter == null ? 0 : bannerAdapter.getItemCount();
            if (autoPlay && count > 1) {
                smoothScrollToPosition((currentPage() + 1) % count);
                postDelayed(this, PAGE_INTERVAL_MS);
            }
        }
    };

    public BannerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                for (BannerScrollListener listener : scrollListeners) {
                    // The page passed here is read mid-scroll, so it can be a partly visible page.
                    listener.onItemScrolled(recyclerView, currentPage(), dx);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the idle state reports a page. The dragging and settling states are
                // skipped, so each swipe or auto move reports once it stops.
                if (newState != SCROLL_STATE_IDLE) {
                    return;
                }
                int page = currentPage();
                for (BannerScrollListener listener : scrollListeners) {
                    listener.onItemSettled(recyclerView, page, 0);
                }
                // NO_POSITION, meaning no items, is not passed to the page listener.
                if (pageListener != null && page != NO_POSITION) {
                    pageListener.onPageSelected(page);
                }
            }
        });
    }

    private int currentPage() {
        // Prefers the first fully visible item, which after a snap is the page shown. During a
        // scroll no item may be fully visible, so it falls back to the first partly visible one.
        return layoutManager.findFirstCompletelyVisibleItemPosition() != NO_POSITION
                ? layoutManager.findFirstCompletelyVisibleItemPosition()
                : layoutManager.findFirstVisibleItemPosition();
    }

    /** Shows the adapter's pages, from the first. */
    public void setBannerAdapter(BannerAdapter adapter, List<?> data) {
        bannerAdapter = adapter;
        // The click listener is read when the click happens, so a listener set after the adapter
        // is still used.
        adapter.setClickListener(position -> {
            if (clickListener != null) {
                clickListener.onItemClick(position);
            }
        });
        setAdapter(adapter);
        // Restarts the timer, so the first auto move comes a full interval after the new pages
        // appear.
        setAutoPlay(autoPlay);
    }

    public BannerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    public void setBannerClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    public void addScrollListener(BannerScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setPageListener(BannerPageListener listener) {
        pageListener = listener;
    }

    /** Turns the moving on to the next page on or off. */
    public void setAutoPlay(boolean play) {
        autoPlay = play;
        removeCallbacks(nextPage);
        if (play) {
            postDelayed(nextPage, PAGE_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto play after reattachment if the flag is still on.
        setAutoPlay(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending move while detached but keeps autoPlay, so onAttachedToWindow can
        // resume it.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    // Other names the pages use for the calls above.

    public void setData(BannerAdapter adapter, List<?> data) { setBannerAdapter(adapter, data); }

    public void addBannerScrollListener(BannerScrollListener listener) { addScrollListener(listener); }

    public void setBannerPageListener(BannerPageListener listener) { setPageListener(listener); }

    public void setAutoScroll(boolean play) { setAutoPlay(play); }

    public void setOnItemClickListener(BannerItemListener listener) { setBannerClickListener(listener); }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        // Adapts the OnBannerClickListener's onBannerClick to the position-based click listener.
        setBannerClickListener(listener::onBannerClick);
    }

    /** Shown or not: pages move on only while the banner is shown. */
    public void setBannerVisible(boolean visible) { setAutoPlay(visible); }

    public void setBannerState(boolean state) { setAutoPlay(state); }
}
