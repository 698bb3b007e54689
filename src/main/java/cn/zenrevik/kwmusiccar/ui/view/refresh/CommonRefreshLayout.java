/*
 * Pull-to-refresh and load-more are driven by touches and list scrolls that move every child
 * together. A touch is intercepted once its move passes the slop toward the list's end while the
 * content sits at its start. onTouchEvent then turns the distance into pullOffset, and applyOffset
 * moves every child by it. Releasing at or past the threshold calls startRefresh and the
 * listener's onRefresh; otherwise the offset springs back. A scroll listener on the RecyclerView
 * child calls checkLoadMore, which slides the footer in. The refreshing and loadingMore flags
 * block each other, and finishRefresh or finishLoadMore posts the matching end step.
 */
package cn.zenrevik.kwmusiccar.ui.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.skin.SkinManager;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import refresh.RefreshListener;

/**
 * Wraps a list (its child from the layout) with pull-to-refresh and load-more. Pulling the list
 * past its start by the header's size starts a refresh; scrolling to its end starts a load-more.
 * The page ends either with finishRefresh or finishLoadMore. The direction is the one set with
 * setOrientation, or else the list's own.
 */
public class CommonRefreshLayout extends FrameLayout {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    /**
     * Half the finger's travel past the slop becomes pull: with slop 16 and a 216 px drag,
     * pullOffset is 100.
     */
    private static final float DRAG_RATE = 0.5f;
    /** How long a failed refresh or load-more keeps its error text before it closes. */
    private static final long ERROR_SHOW_MS = 800;

    private RefreshListener refreshListener;
    private CommonScrollBar scrollBar;
    /**
     * The list that currently holds loadMoreTrigger, kept so that observeList or release removes
     * the listener from that same list.
     */
    private RecyclerView observedList;
    /**
     * Any negative value leaves the choice to isHorizontal, which asks the list's layout manager;
     * any set value other than HORIZONTAL counts as vertical.
     */
    private int orientation = -1;
    private BaseRefreshHeader header;
    private BaseRefreshFooter footer;
    /**
     * The direction the current header and footer were built for; layout, offsets and sizes read
     * it, so they agree until ensureIndicators rebuilds them.
     */
    private boolean indicatorsHorizontal;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMoreEnabled = true;
    private boolean noMoreData;
    private boolean loadError;
    /**
     * Null until applyDeepTheme is called; ensureIndicators then falls back to the skin's night
     * mode.
     */
    private Boolean deepTheme;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Pixels the children are moved toward the end: 0 at rest, the threshold while refreshing, and
     * up to twice the threshold while dragging.
     */
    private int pullOffset;

    /**
     * Skips callbacks with no movement, such as the one RecyclerView sends after a layout, so a
     * short list does not load more without a scroll.
     */
    private final RecyclerView.OnScrollListener loadMoreTrigger = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                checkLoadMore();
            }
        }
    };
    /**
     * Held as fields so removeCallbacks gets the same Runnable that postDelayed queued; a new
     * method reference would not match it.
     */
    private final Runnable endRefresh = this::endRefresh;
    private final Runnable endLoadMore = this::endLoadMore;

    public CommonRefreshLayout(Context context) {
        this(context, null);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull only starts past this distance, and the pull amount is measured from it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The pull and load-more results a header or footer shows. */
    public static class RefreshState {
        private final boolean success;
        private final String errorMessage;

        public RefreshState(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /** The view above (or before) the list that shows the refresh. */
    public interface HeaderCallback {
        int getOffset();

        void onPullStart(int height, int threshold);

        void onPullProgress(int pullHeight, int threshold);

        void onRelease(int height, int threshold);

        void onRefreshStart(int height, int threshold);

        void onRefreshEnd(int height, int threshold);

        void onUpdateState(int height, int threshold, RefreshState state);

        void startLoading();

        void refreshLoadingView();
    }

    /** The view below (or after) the list that shows the load-more. */
    public interface FooterCallback {
        void onPullStart(int height);

        void onPullProgress(int height);

        void onRelease(int height);

        void onRefreshStart(int height);

        void onRefreshEnd(int height);

        void onUpdateState(int height, RefreshState state);

        void startLoading();

        void refreshLoadingView();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
        // The RecyclerView must already be a child here, or no load-more listener gets hooked.
        observeList();
    }

    /** Back to the first state: nothing running, load-more on, more data expected. */
    public void init() {
        // Drops ends still pending from an earlier page, so they cannot end a refresh or load-more
        // started after init.
        removeCallbacks(endRefresh);
        removeCallbacks(endLoadMore);
        refreshing = false;
        loadingMore = false;
        loadMoreEnabled = true;
        noMoreData = false;
        loadError = false;
        pullOffset = 0;
        // With pullOffset and loadingMore cleared, this puts every child back at zero translation.
        applyOffset();
        observeList();
    }

    public void setScrollBar(CommonScrollBar bar) {
        // The old bar is only detached when it is replaced, so setting the same bar again keeps it
        // attached.
        if (scrollBar != null && scrollBar != bar) {
            scrollBar.detach();
        }
        scrollBar = bar;
        if (bar != null) {
            // findList returns null when no RecyclerView child exists yet.
            bar.attachTo(findList());
        }
    }

    /** VERTICAL or HORIZONTAL; the pull and load-more follow it. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // isHorizontal reads the new value at the next pull or load-more, and ensureIndicators
        // then swaps in a header and footer that suit it.
        requestLayout();
    }

    public void setEnableLoadMore(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /** While set, reaching the list's end starts no load-more; a new touch clears it. */
    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    public void applyDeepTheme(boolean deep) {
        // Stored so a header and footer built later get the same theme.
        deepTheme = deep;
        if (header != null) {
            header.updateTheme(deep);
        }
        if (footer != null) {
            footer.updateTheme(deep);
        }
    }

    /** Ends a refresh; a failed one shows its error for a moment first. */
    public void finishRefresh(boolean success) {
        // A late or repeated call does nothing once the refresh has ended.
        if (!refreshing || header == null) {
            return;
        }
        header.onUpdateState(pullOffset, getThreshold(), new RefreshState(success, null));
        header.refreshLoadingView();
        removeCallbacks(endRefresh);
        // Success still ends by a post, after the current message is handled; a failure waits 800
        // ms so its error can be seen. Removing first leaves only one end pending.
        postDelayed(endRefresh, success ? 0 : ERROR_SHOW_MS);
    }

    /** Ends a load-more; after a failure the next one waits for a new touch. */
    public void finishLoadMore(boolean success) {
        if (!loadingMore || footer == null) {
            return;
        }
        // checkLoadMore tests this flag, so scrolling at the end does not repeat a failed load
        // until ACTION_DOWN clears it.
        loadError = !success;
        footer.onUpdateState(getFooterSize(), new RefreshState(success, null));
        footer.refreshLoadingView();
        removeCallbacks(endLoadMore);
        postDelayed(endLoadMore, success ? 0 : ERROR_SHOW_MS);
    }

    /** Drops the listener and the list and scroll bar hooks; the layout does nothing more. */
    public void release() {
        // The header and footer stay in place; only pending ends, the listener and the hooks go.
        removeCallbacks(endRefresh);
        removeCallbacks(endLoadMore);
        refreshListener = null;
        if (scrollBar != null) {
            scrollBar.detach();
            scrollBar = null;
        }
        if (observedList != null) {
            observedList.removeOnScrollListener(loadMoreTrigger);
            observedList = null;
        }
    }

    // Other names the pages use for the calls above.

    public void setup() { init(); }

    public void reset() { init(); }

    public void resetState() { init(); }

    public void initRefreshStyle() { init(); }

    public void initStyle() { init(); }

    public void initLayout() { init(); }

    /** Ends a running refresh at once. */
    public void resetRefresh() {
        // Ends at once rather than by a post, and cancels any end still pending so it does not run
        // a second time.
        removeCallbacks(endRefresh);
        if (refreshing) {
            endRefresh();
        }
    }

    /** Ends a running load-more at once and expects more data again. */
    public void resetLoadMore() {
        removeCallbacks(endLoadMore);
        if (loadingMore) {
            endLoadMore();
        }
        noMoreData = false;
        loadError = false;
    }

    public void bindScrollBar(CommonScrollBar bar) { setScrollBar(bar); }

    public void attachScrollBar(CommonScrollBar bar) { setScrollBar(bar); }

    public void setOnRefreshListener(RefreshListener listener) { setRefreshListener(listener); }

    public void setScrollDirection(int orientation) { setOrientation(orientation); }

    public void setHorizontal(boolean horizontal) { setOrientation(horizontal ? HORIZONTAL : VERTICAL); }

    public void setHasMore(boolean hasMore) { setEnableLoadMore(hasMore); }

    public void setLoadMoreEnabled(boolean enabled) { setEnableLoadMore(enabled); }

    public void setContentEnabled(boolean success) { finishRefresh(success); }

    public void setRefreshing(boolean success) { finishLoadMore(success); }

    /**
     * First RecyclerView child, or null.
     */
    private RecyclerView findList() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
        }
        return null;
    }

    /**
     * First child that is neither header nor footer; it may be any view and is used only for the
     * scroll checks.
     */
    private View findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /**
     * The listener moves only when the list has changed, so repeated calls never add it twice.
     */
    private void observeList() {
        RecyclerView list = findList();
        if (list != observedList) {
            if (observedList != null) {
                observedList.removeOnScrollListener(loadMoreTrigger);
            }
            observedList = list;
            if (list != null) {
                list.addOnScrollListener(loadMoreTrigger);
            }
        }
    }

    private boolean isHorizontal() {
        if (orientation >= 0) {
            return orientation == HORIZONTAL;
        }
        RecyclerView list = findList();
        RecyclerView.LayoutManager lm = list == null ? null : list.getLayoutManager();
        // Without a set direction, the layout is horizontal only when the layout manager scrolls
        // sideways and not vertically; no list or no layout manager means vertical.
        return lm != null && lm.canScrollHorizontally() && !lm.canScrollVertically();
    }

    /** Puts in the header and footer that suit the current direction. */
    private void ensureIndicators() {
        boolean horizontal = isHorizontal();
        // Both are built on the first call and rebuilt only when the direction changes.
        if (header != null && indicatorsHorizontal == horizontal) {
            return;
        }
        if (header != null) {
            removeView(header);
            removeView(footer);
        }
        indicatorsHorizontal = horizontal;
        Context context = getContext();
        header = horizontal ? new HorizontalRefreshHeader(context) : new RefreshHeader(context);
        footer = horizontal ? new HorizontalRefreshFooter(context) : new RefreshFooter(context);
        // The indicators fill the cross axis and wrap their size along the pull axis.
        int w = horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        int h = horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        addView(header, new LayoutParams(w, h));
        addView(footer, new LayoutParams(w, h));
        boolean deep = deepTheme != null ? deepTheme : SkinManager.getInstance().isNightMode();
        header.updateTheme(deep);
        footer.updateTheme(deep);
    }

    private int getThreshold() {
        if (header == null) {
            return 0;
        }
        // The header's size along the pull axis plus its offset: a height of 120 and an offset of
        // 20 give 140. Before the header is measured this is 0, and onTouchEvent then never starts
        // a refresh.
        return (indicatorsHorizontal ? header.getWidth() : header.getHeight()) + header.getOffset();
    }

    private int getFooterSize() {
        if (footer == null) {
            return 0;
        }
        return indicatorsHorizontal ? footer.getWidth() : footer.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        if (header != null) {
            if (indicatorsHorizontal) {
                // The header is placed just before the start and the footer just past the end,
                // both outside the visible area; applyOffset's translation slides them in.
                header.layout(-header.getMeasuredWidth(), 0, 0, h);
                footer.layout(w, 0, w + footer.getMeasuredWidth(), h);
            } else {
                header.layout(0, -header.getMeasuredHeight(), w, 0);
                footer.layout(0, h, w, h + footer.getMeasuredHeight());
            }
        }
        // Applied again so the shift follows a new footer size while loading.
        applyOffset();
    }

    /** Moves the list and its header and footer by the pull, less the footer while loading. */
    private void applyOffset() {
        // With a footer of 100 px during a load-more, the shift is −100 and the footer comes into
        // view at the end; while refreshing at a threshold of 140 it is +140 and the header shows.
        float shift = pullOffset - (loadingMore ? getFooterSize() : 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (indicatorsHorizontal) {
                child.setTranslationX(shift);
            } else {
                child.setTranslationY(shift);
            }
        }
    }

    private boolean canPull() {
        // A pull needs a listener and no refresh or load-more running.
        return refreshListener != null && !refreshing && !loadingMore;
    }

    private boolean contentCanScrollBack() {
        View content = findContent();
        if (content == null) {
            return false;
        }
        // Direction −1 asks whether the content can still scroll toward its start; if so, the move
        // scrolls the content instead of pulling.
        return isHorizontal() ? content.canScrollHorizontally(-1) : content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A new touch lifts the block that a failed load-more set.
                loadError = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull()) {
                    boolean horizontal = isHorizontal();
                    float along = horizontal ? ev.getX() - downX : ev.getY() - downY;
                    float across = horizontal ? ev.getY() - downY : ev.getX() - downX;
                    // A move of 30 along and 10 across with slop 16 starts a drag. A move toward
                    // the start is negative and never does.
                    if (along > touchSlop && along > Math.abs(across) && !contentCanScrollBack()) {
                        ensureIndicators();
                        dragging = true;
                        header.onPullStart(pullOffset, getThreshold());
                    }
                }
                break;
            default:
                break;
        }
        // Once dragging, this returns true, so the child gets a cancel and the rest of the gesture
        // comes to onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int threshold = getThreshold();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float along = indicatorsHorizontal ? ev.getX() - downX : ev.getY() - downY;
                // Clamped to 0 through twice the threshold: with threshold 140, slop 16 and a 400
                // px move, (400 − 16) × 0.5 = 192, which is under 280.
                pullOffset = (int) Math.max(0, Math.min((along - touchSlop) * DRAG_RATE, threshold * 2f));
                applyOffset();
                header.onPullProgress(pullOffset, threshold);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                header.onRelease(pullOffset, threshold);
                // A refresh needs a measured header and a pull that reached the threshold;
                // otherwise the children go back to rest.
                if (threshold > 0 && pullOffset >= threshold && refreshListener != null) {
                    startRefresh(threshold);
                } else {
                    pullOffset = 0;
                    applyOffset();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefresh(int threshold) {
        refreshing = true;
        // The offset stays at the threshold so the header is fully shown during the refresh.
        pullOffset = threshold;
        applyOffset();
        header.onRefreshStart(threshold, threshold);
        header.startLoading();
        // Called last, after the state is set, so a finishRefresh made inside onRefresh finds the
        // refresh running.
        refreshListener.onRefresh();
    }

    private void endRefresh() {
        refreshing = false;
        if (header != null) {
            // The header is told before pullOffset is cleared, so it still gets the offset it was
            // shown at.
            header.onRefreshEnd(pullOffset, getThreshold());
        }
        pullOffset = 0;
        applyOffset();
    }

    private void checkLoadMore() {
        // Any of these flags, such as noMoreData, stops a load-more from starting.
        if (refreshListener == null || refreshing || loadingMore || !loadMoreEnabled || noMoreData || loadError) {
            return;
        }
        View content = findContent();
        if (content == null) {
            return;
        }
        // Direction 1 asks whether the content can still scroll toward its end.
        boolean atEnd = isHorizontal() ? !content.canScrollHorizontally(1) : !content.canScrollVertically(1);
        if (atEnd) {
            ensureIndicators();
            // Set before applyOffset so the shift subtracts the footer size; the listener is
            // called last, with the state already in place.
            loadingMore = true;
            applyOffset();
            footer.onRefreshStart(getFooterSize());
            footer.startLoading();
            refreshListener.onLoadMore();
        }
    }

    private void endLoadMore() {
        loadingMore = false;
        if (footer != null) {
            footer.onRefreshEnd(getFooterSize());
        }
        // With loadingMore cleared, the footer's size is no longer subtracted, so the content
        // moves back.
        applyOffset();
    }
}
