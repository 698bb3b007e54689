package screen;

import app.ui.CoverAlignParams;

/**
 * Told by WindowSizeManager when the window's size, and with it the cover layout, changes.
 */
public interface WindowSizeListener {
    void onWindowChanged(CoverAlignParams params);
}
