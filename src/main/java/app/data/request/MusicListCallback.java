package app.data.request;

/**
 * Receives the songs that a load of songs by their ids returned.
 */
public interface MusicListCallback {
}
