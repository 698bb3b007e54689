package favorite;

import cn.zenrevik.bean.BookBean;

/**
 * The user's favorite audiobooks.
 */
public interface BookFavorite {

    interface FavoriteCallback {
        /**
         * @param favorite whether the book is a favorite now
         */
        void onResult(boolean favorite);

        void onError();
    }

    boolean isFavorite(BookBean book);

    void setFavorite(BookBean book, boolean favorite, FavoriteCallback callback);

    void toggleFavorite(BookBean book, FavoriteCallback callback);
}
