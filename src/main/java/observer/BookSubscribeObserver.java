package observer;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.BookBean;

/**
 * Hears subscription changes (MessageType.CACHE).
 */
public interface BookSubscribeObserver extends MessageData {

    /** The subscriptions were all dropped or replaced (another user signed in). */
    void onReset();

    void onSubscribeChanged(BookBean book, boolean subscribed);
}
