package torrolia;

import torrolia.tip.TipView;

/**
 * The cross-client tip of the vertical play controls: the view that shows it, hidden while the
 * controls are.
 */
public final class PlaybackController {
    public static final PlaybackController INSTANCE = new PlaybackController();

    private TipView view;
    private boolean visible = true;

    private PlaybackController() {
    }

    public void attach(TipView tipView) {
        this.view = tipView;
    }

    public void detach() {
        TorroLiaTipManager.INSTANCE.removeView(view);
        view = null;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
        if (view != null) {
            view.hide();
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
