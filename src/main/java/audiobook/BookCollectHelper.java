package audiobook;

/**
 * Collecting books for the car's SDK.
 */
public interface BookCollectHelper {

    interface Callback {
        void onFail();

        /** @param collected whether the book is collected now */
        void onSuccess(boolean collected);
    }
}
