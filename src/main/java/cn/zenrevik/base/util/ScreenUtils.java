package cn.zenrevik.base.util;

/**
 * Grid sizes of the portrait pages, which scroll sideways in rows.
 */
public class ScreenUtils {

    /** Rows of a portrait grid page. */
    public static int getColumnCount() {
        return 2;
    }
}
