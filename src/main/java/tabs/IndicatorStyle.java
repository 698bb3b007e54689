package tabs;

import android.content.Context;

import java.util.List;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import tabstyle.IndicatorConfig;

/**
 * What a tab indicator shows: the tab titles, their text sizes and padding, whether the tabs share
 * the whole width, and the line under the selected tab. Subclasses may give their own titles and
 * line.
 */
public class IndicatorStyle {

    private final Context context;
    private final List<? extends CharSequence> titles;
    private final int tabPadding;
    private final boolean fillWidth;
    private float normalTextSize;
    private float selectedTextSize;
    private int textColorRes;
    private int normalTextColorRes;
    private IndexListener indexListener;

    /** Told when a tab is marked selected, so the indicator that shows this style redraws. */
    public interface IndexListener {
        void onIndexChanged(int index);
    }

    public IndicatorStyle(Context context) {
        this(context, null, 0, false);
    }

    public IndicatorStyle(Context context, List<? extends CharSequence> titles, int tabPadding, boolean fillWidth) {
        this.context = context;
        this.titles = titles;
        this.tabPadding = tabPadding;
        this.fillWidth = fillWidth;
        this.normalTextSize = context.getResources().getDimension(R.dimen.x20);
        this.selectedTextSize = normalTextSize;
    }

    protected CharSequence getTitle(int index) {
        return titles != null && index >= 0 && index < titles.size() ? titles.get(index) : "";
    }

    /** The line under the selected tab: its text's width, with rounded ends. */
    protected IndicatorConfig createIndicatorConfig() {
        int height = context.getResources().getDimensionPixelSize(R.dimen.x5);
        return new IndicatorConfig.Builder()
                .setMode(IndicatorConfig.MODE_WRAP_CONTENT)
                .setLineHeight(height)
                .setRoundRect(true)
                .setRoundRadius(height / 2)
                .build();
    }

    public void setTextSize(float normal, float selected) {
        this.normalTextSize = normal;
        this.selectedTextSize = selected;
    }

    /** The colour resource of the selected tab's title; 0 keeps the skin's own. */
    /** The album page sets the two text sizes under this name. */
    public void setSpacing(float normal, float selected) {
        setTextSize(normal, selected);
    }

    public void setTextColorRes(int colorRes) {
        this.textColorRes = colorRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public void setSelectedTextColor(int colorRes) {
        setTextColorRes(colorRes);
    }

    /** The colour resource of the other tabs' titles; 0 keeps the skin's own. */
    public void setNormalTextColor(int colorRes) {
        this.normalTextColorRes = colorRes;
    }

    public int getNormalTextColorRes() {
        return normalTextColorRes;
    }

    public void setIndexListener(IndexListener listener) {
        this.indexListener = listener;
    }

    /** Marks the tab at index selected and redraws the indicator in the current colours. */
    public void setCurrentIndex(int index) {
        if (indexListener != null) {
            indexListener.onIndexChanged(index);
        }
    }

    public final CharSequence titleAt(int index) {
        return getTitle(index);
    }

    public final IndicatorConfig indicatorConfig() {
        return createIndicatorConfig();
    }

    public float getNormalTextSize() {
        return normalTextSize;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public int getTabPadding() {
        return tabPadding;
    }

    public boolean isFillWidth() {
        return fillWidth;
    }
}
