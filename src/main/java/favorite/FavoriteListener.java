package favorite;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.BookBean;

/**
 * Hears changes of the user's favorite books (MessageType.CACHE).
 */
public interface FavoriteListener extends MessageData {

    void onListChanged();

    void onFavoriteChanged(BookBean book, boolean add);
}
