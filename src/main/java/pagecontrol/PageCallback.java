package pagecontrol;

/**
 * A controller that sits on a page and takes its page events: the back press, and the voice
 * commands that turn the page or ask how many songs it shows.
 */
public interface PageCallback {
    void onBackClick();

    void scrollNextPage(boolean isForward);

    int getCurPageSongCount();
}
