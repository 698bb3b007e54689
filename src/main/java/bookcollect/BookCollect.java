package bookcollect;

import cn.zenrevik.bean.BookBean;

/**
 * Collecting a book: for audiobooks, a collected book is a subscribed one.
 */
public interface BookCollect {

    interface CollectCallback {
        /** @param isCollected whether the book is collected now */
        void onResult(boolean isCollected);

        void onFailed();
    }

    /** Collects the book, or drops it when it is collected. */
    void collectBook(BookBean book, CollectCallback callback);
}
