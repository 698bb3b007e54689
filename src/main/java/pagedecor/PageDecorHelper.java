package pagedecor;

import android.view.View;

/**
 * The decoration of the now-playing page's root view. Each new song asks for a fresh layout
 * pass, so decoration sized from the cover follows it; release drops the view with the page.
 */
public class PageDecorHelper {

    private View root;

    public PageDecorHelper(View root) {
        this.root = root;
    }

    public void refresh() {
        if (root != null) {
            root.requestLayout();
        }
    }

    public void release() {
        root = null;
    }
}
