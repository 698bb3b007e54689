package cn.zenrevik.base.util;

/**
 * How web pages are asked to draw themselves on this head unit ("1" on, "0" off), sent to them with
 * the device info.
 */
public final class WebDisplayConfig {
    /** Pages show no dimming mask behind their pop-ups. */
    public static final String HIDE_POPUP_MASK = "0";
    /** Pages draw rounded corners. */
    public static final String ENABLE_ROUNDED_CORNERS = "0";

    private WebDisplayConfig() {
    }
}
