package torrolia;

import torrolia.tip.TipView;

/**
 * The cross-client tip of the play controls: takes it off a view that no longer shows it.
 */
public class TorroLiaTipManager {

    public static final TorroLiaTipManager INSTANCE = new TorroLiaTipManager();

    public void removeView(TipView view) {
        if (view != null) {
            view.hide();
        }
    }

    /** Nothing is kept between tips, so there is nothing to free. */
    public void release() {
    }
}
