package collect;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.BookBean;

/**
 * Hears changes of the user's collected books (MessageType.CACHE).
 */
public interface CollectObserver extends MessageData {

    void onCollectListChanged();

    void onCollectChanged(BookBean book, boolean collect);
}
