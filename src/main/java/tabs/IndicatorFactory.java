package tabs;

import android.content.Context;

import java.util.List;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * The tab styles of the pages: on a portrait screen the tabs share the width, on a landscape one
 * each tab is as wide as its title with padding around it.
 */
public class IndicatorFactory {

    public static IndicatorStyle createVertical(Context context, List<? extends CharSequence> titles) {
        return new IndicatorStyle(context, titles, 0, true);
    }

    public static IndicatorStyle createHorizontal(Context context, List<? extends CharSequence> titles) {
        return createStyle(context, titles, context.getResources().getDimensionPixelSize(R.dimen.x20));
    }

    public static IndicatorStyle createStyle(Context context, List<? extends CharSequence> titles, int padding) {
        return new IndicatorStyle(context, titles, padding, false);
    }

    public static IndicatorStyle createStyle(Context context, List<? extends CharSequence> titles) {
        return createHorizontal(context, titles);
    }

    public static IndicatorStyle create(Context context, List<? extends CharSequence> titles) {
        return createHorizontal(context, titles);
    }

    public static IndicatorStyle createVerticalStyle(Context context, List<? extends CharSequence> titles) {
        return createVertical(context, titles);
    }
}
