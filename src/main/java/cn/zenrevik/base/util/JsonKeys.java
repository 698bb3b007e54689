package cn.zenrevik.base.util;

/**
 * Keys of the JSON parameters and arguments that open a page on a given tab or index.
 */
public final class JsonKeys {
    public static final String TAB = "tab";
    public static final String KEY_TAB = "tab";
    public static final String KEY_INDEX = "index";
    public static final String SEARCH_INDEX = "search_index";

    private JsonKeys() {
    }
}
