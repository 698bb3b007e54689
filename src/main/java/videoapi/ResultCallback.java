package videoapi;

/**
 * Receives a video call's answer: tag 0 with the data, or the error code with its message.
 */
public interface ResultCallback<T> {
    void onResult(int tag, String msg, T data);
}
