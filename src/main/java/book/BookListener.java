package book;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.BookBean;

/**
 * Hears changes of a book (MessageType.CACHE): its data, and whether the user collected it.
 */
public interface BookListener extends MessageData {

    void onBookUpdate();

    void onCollectChanged(BookBean book, boolean collect);
}
