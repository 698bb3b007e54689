/*
 * Collects a book by subscribing to it through BookSubscribeManager, translating its callback into
 * a CollectCallback.
 */
package bookcollect;

import cn.zenrevik.bean.BookBean;
import subscribe.BookSubscribeManager;
import subscribe.SubscribeContract;

/**
 * Collects books through their subscription.
 */
public final class BookCollector implements BookCollect {
    private static final BookCollector INSTANCE = new BookCollector();

    private BookCollector() {
    }

    public static BookCollector getInstance() {
        return INSTANCE;
    }

    @Override
    public void collectBook(BookBean book, final CollectCallback callback) {
        // The subscription's result flag is passed on as the collected state, and a cancelled
        // subscription is reported as a failure.
        BookSubscribeManager.getInstance().subscribe(book, new SubscribeContract.Callback() {
            @Override
            public void onCancel() {
                callback.onFailed();
            }

            @Override
            public void onResult(boolean subscribe) {
                callback.onResult(subscribe);
            }
        });
    }
}
