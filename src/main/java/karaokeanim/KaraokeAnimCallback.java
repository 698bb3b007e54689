package karaokeanim;

/**
 * The page that shows the karaoke animation: asked to play the song at an index of its list.
 */
public interface KaraokeAnimCallback {
    void onSelectIndex(int index);
}
