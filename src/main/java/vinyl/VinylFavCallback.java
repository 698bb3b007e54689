package vinyl;

/**
 * Told whether the vinyl album of the song playing is a favourite (3) or not (the other codes of
 * VinylManager.checkCollected).
 */
public interface VinylFavCallback extends PlaybackController {
}
