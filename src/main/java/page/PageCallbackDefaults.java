package page;

/**
 * PageCallback's own handling, for a screen that overrides a page event only to keep it: a page
 * event needs nothing beyond what the screen does itself.
 */
public final class PageCallbackDefaults {

    private PageCallbackDefaults() {
    }

    public static void onPageEvent(PageCallback page) {
    }
}
