package adplayer;

/**
 * Plays one audio ad and reports its preparation, progress, end and errors.
 */
public interface AudioAdPlayer<T> {

    interface PlayErrorCallback {
        void onError(AudioAdPlayer<?> player, int what, int extra);
    }

    interface CompletionListener {
        void onCompletion(AudioAdPlayer<?> player);
    }

    interface PreparedListener {
        void onPrepared(AudioAdPlayer<?> player);
    }

    interface ProgressListener {
        void onProgress(AudioAdPlayer<?> player, int current, int total);
    }

    /** Starts playing the ad; 0 when started, another value when it could not start. */
    int play(T entity);

    void stop();

    void release();
}
