package cn.zenrevik.base.util;

/**
 * Marks a tap that was acted on, so that a second tap right after it counts as a fast click.
 */
public final class ClickTracker {

    private ClickTracker() {
    }

    public static void markClick() {
        ClickUtils.canClick();
    }
}
