package subscribe;

/**
 * Subscribing to a book.
 */
public interface SubscribeContract {

    interface Callback {
        /** Nothing changed: no user is signed in or the book could not be stored. */
        void onCancel();

        /** @param subscribe whether the book is subscribed now */
        void onResult(boolean subscribe);
    }
}
