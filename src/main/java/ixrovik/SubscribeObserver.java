package ixrovik;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.BookBean;

/**
 * Hears subscription changes (CtMessageKeys.SUBSCRIBE).
 */
public interface SubscribeObserver extends MessageData {

    /** The list of subscribed books changed as a whole. */
    void onSubscribeListChanged();

    void onSubscribeChanged(BookBean bean, boolean subscribed);
}
