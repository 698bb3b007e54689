package app.data.request;

/**
 * Receives the songs that a fetch of a list block returned.
 */
public interface SongsCallback {
}
