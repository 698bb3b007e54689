/*
 * A singleton that passes car SDK calls on: the collected books come from the subscription
 * service, and a toggle goes through BookCollector, whose result or failure is handed to the
 * caller's BookCollectHelper.Callback.
 */
package audiobook;

import java.util.List;

import bookcollect.BookCollect;
import bookcollect.BookCollector;
import cn.zenrevik.bean.BookBean;
import subscribe.SubscribeService;

/**
 * The collected (subscribed) books, for the car's SDK.
 */
public final class PlaybackController {
    private static final PlaybackController INSTANCE = new PlaybackController();

    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        return INSTANCE;
    }

    public List<BookBean> getCollectedBooks() {
        return SubscribeService.getInstance().getSubscribedBooks();
    }

    /**
     * callback is called without a null check on either outcome, so it must not be null.
     */
    public void toggleCollect(BookBean book, final BookCollectHelper.Callback callback) {
        BookCollector.getInstance().collectBook(book, new BookCollect.CollectCallback() {
            @Override
            public void onResult(boolean isCollected) {
                callback.onSuccess(isCollected);
            }

            @Override
            public void onFailed() {
                callback.onFail();
            }
        });
    }
}
