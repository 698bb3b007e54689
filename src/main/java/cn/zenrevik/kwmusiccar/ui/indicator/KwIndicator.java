/*
 * Draws a scrollable row of tab titles above a ViewPager and a line under them that slides between
 * tabs as the pages move. The pager's adapter sets how many tabs there are and the IndicatorStyle
 * gives their titles, sizes, colours and line shape, so tabs appear only once both setStyle and
 * bindViewPager have been called; each call rebuilds the row. The page listener feeds
 * scrollPosition and scrollOffset to dispatchDraw for the line and calls selectTab when a page is
 * chosen. A tap on a title sets the pager's page, which comes back through that listener.
 */
package cn.zenrevik.kwmusiccar.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.skin.SkinManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import tabs.IndicatorStyle;
import tabstyle.IndicatorConfig;

/**
 * A row of tab titles over a ViewPager, with a line under the selected tab that follows the
 * pages while they move. Tapping a tab shows its page. The titles and the line come from an
 * IndicatorStyle.
 */
public class KwIndicator extends HorizontalScrollView {

    /**
     * Holds one TextView per page, in page order, so a child index is a page index.
     */
    private final LinearLayout tabContainer;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private IndicatorStyle style;
    private IndicatorConfig config;
    private ViewPager viewPager;
    /**
     * The page at the left of the current swipe, and how far, from 0 to 1, the swipe has gone
     * towards the next page; dispatchDraw reads both.
     */
    private int scrollPosition;
    private float scrollOffset;
    /**
     * Index of the highlighted title; it changes when a page is selected, not during a swipe.
     */
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            // Only the line moves during a swipe, so a redraw is enough and the titles stay as
            // they are.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public KwIndicator(Context context) {
        this(context, null);
    }

    public KwIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setStyle(IndicatorStyle style) {
        this.style = style;
        this.config = style == null ? null : style.indicatorConfig();
        if (style != null) {
            // The style can pick a tab too, and its choice goes to selectTab like a page change.
            style.setIndexListener(this::selectTab);
        }
        // With fill width the row stretches to the view and the tabs share it equally, weight 1
        // each; otherwise each tab takes its text width and the row scrolls.
        setFillViewport(style != null && style.isFillWidth());
        buildTabs();
    }

    /** Shows the pages of pager, and follows and drives its page changes. */
    public void bindViewPager(ViewPager pager) {
        // The old pager loses the listener so it no longer moves this line.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            scrollPosition = pager.getCurrentItem();
        }
        // Tabs are counted from the pager's adapter, so the pager needs its adapter before this
        // call.
        buildTabs();
    }

    /** Redraws the titles and the line in the colours of the current skin. */
    public void refreshSkin() {
        updateTabs();
        invalidate();
    }

    // Other names the pages use for the calls above.

    public void setNavigator(IndicatorStyle style) { setStyle(style); }

    public void applyStyle(IndicatorStyle style) { setStyle(style); }

    public void setTabAdapter(IndicatorStyle style) { setStyle(style); }

    public void setIndicatorStyle(IndicatorStyle style) { setStyle(style); }

    public void refresh() { refreshSkin(); }

    public void refreshColors() { refreshSkin(); }

    public void onSkinChanged() { refreshSkin(); }

    public void applySkin() { refreshSkin(); }

    private int getTabCount() {
        // No pager or no adapter gives zero tabs.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private void buildTabs() {
        tabContainer.removeAllViews();
        if (style == null) {
            return;
        }
        int count = getTabCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setText(style.titleAt(i));
            tab.setPadding(style.getTabPadding(), 0, style.getTabPadding(), 0);
            final int index = i;
            // A tap only moves the pager; the highlight follows through onPageSelected.
            tab.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            });
            LinearLayout.LayoutParams lp = style.isFillWidth()
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabContainer.addView(tab, lp);
        }
        // The highlight starts at the pager's page, with the line resting under it.
        selected = viewPager == null ? 0 : viewPager.getCurrentItem();
        scrollOffset = 0;
        updateTabs();
    }

    private void selectTab(int position) {
        selected = position;
        updateTabs();
        View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab is centred: with a view 800 wide and a tab at left 1000 and 200
            // wide, the scroll x is 1000 - (800 - 200) / 2 = 700, which puts the tab at 300 to 500
            // on screen.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private void updateTabs() {
        if (style == null) {
            return;
        }
        boolean night = SkinManager.getInstance().isNightMode();
        // A colour resource of 0 from the style means none, so the night or day default is used;
        // the line colour is always the same resource.
        int selectedColor = getResources().getColor(style.getTextColorRes() != 0 ? style.getTextColorRes()
                : night ? R.color.deep_text_c1 : R.color.shallow_text_c1);
        int normalColor = getResources().getColor(style.getNormalTextColorRes() != 0 ? style.getNormalTextColorRes()
                : night ? R.color.unselect_color_deep : R.color.unselect_color_shallow);
        linePaint.setColor(getResources().getColor(R.color.sound_effect_tab_selected));
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            boolean isSelected = i == selected;
            tab.setSelected(isSelected);
            tab.setTextColor(isSelected ? selectedColor : normalColor);
            // Sizes are set in pixels, as the style gives them.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? style.getSelectedTextSize() : style.getNormalTextSize());
        }
    }

    /** The left and right of the line under the tab at index. */
    private float[] lineBounds(int index) {
        TextView tab = (TextView) tabContainer.getChildAt(index);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Wrap content centres a line as wide as the title text, exactly centres one of
        // config.lineWidth, and any other mode spans the whole tab; for a tab from 100 to 300
        // whose text is 80 wide, wrap content gives 160 to 240.
        if (config.mode == IndicatorConfig.MODE_WRAP_CONTENT) {
            float textWidth = tab.getPaint().measureText(tab.getText().toString());
            float center = (left + right) / 2;
            left = center - textWidth / 2;
            right = center + textWidth / 2;
        } else if (config.mode == IndicatorConfig.MODE_EXACTLY) {
            float center = (left + right) / 2;
            left = center - config.lineWidth / 2f;
            right = center + config.lineWidth / 2f;
        }
        return new float[]{left, right};
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after the titles, so it lies over them.
        super.dispatchDraw(canvas);
        int count = tabContainer.getChildCount();
        // lineBounds reads config, so no line is drawn without a style.
        if (config == null || count == 0 || config.lineHeight <= 0) {
            return;
        }
        // scrollPosition is clamped into the tabs, and on the last tab next equals current, so the
        // line stays put.
        int current = Math.min(Math.max(scrollPosition, 0), count - 1);
        int next = Math.min(current + 1, count - 1);
        float[] from = lineBounds(current);
        float[] to = lineBounds(next);
        // Left and right ease with separate interpolators, so the line can stretch and shrink
        // mid-swipe; with linear ones and offset 0.5, going from 0..100 to 100..220 gives 50..160.
        float left = from[0] + (to[0] - from[0]) * config.startInterpolator.getInterpolation(scrollOffset);
        float right = from[1] + (to[1] - from[1]) * config.endInterpolator.getInterpolation(scrollOffset);
        // yOffset lifts the line above the bottom edge.
        float bottom = getHeight() - config.yOffset;
        lineRect.set(left, bottom - config.lineHeight, right, bottom);
        float radius = config.roundRect ? config.roundRadius : 0;
        canvas.drawRoundRect(lineRect, radius, radius, linePaint);
    }
}
