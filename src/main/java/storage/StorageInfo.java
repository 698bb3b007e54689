package storage;

/**
 * The storage a customized build sets for downloads, as PlaybackConfig.getQuality answers it; the
 * default builds set none.
 */
public class StorageInfo {
}
