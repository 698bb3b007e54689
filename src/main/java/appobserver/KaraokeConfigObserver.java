package appobserver;

import app.player.SearchListener;

/**
 * Told, under the karaoke config key, that the karaoke trial config changed: KaraokeManger reports
 * that to the listeners of the key as onSearchKeyword, with a word on what changed.
 */
public abstract class KaraokeConfigObserver implements SearchListener {

    public abstract void onKaraokeConfigChanged(String desc);

    @Override
    public void onSearchKeyword(String desc) {
        onKaraokeConfigChanged(desc);
    }
}
