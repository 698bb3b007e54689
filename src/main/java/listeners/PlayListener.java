package listeners;

/**
 * Told when the main service resumes playback of a content type after it started.
 */
public interface PlayListener {
    void onContinuePlay(int playContentType);
}
