package torrolia.tip;

/**
 * The tip that offers to play what another client of the same account was playing.
 */
public final class TorroLiaTip {

    private TorroLiaTip() {
    }

    /** An entry a TipPresenter keeps for the tip. */
    public static class TipItem {
    }
}
