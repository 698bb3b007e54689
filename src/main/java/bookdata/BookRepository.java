package bookdata;

import app.lanvotec.LanvoTecManager;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.RecentBean;

/**
 * The books of the recent list, as stored on the device.
 */
public final class BookRepository {
    private static final BookRepository INSTANCE = new BookRepository();

    private BookRepository() {
    }

    public static BookRepository getInstance() {
        return INSTANCE;
    }

    /** The stored book of the recent entry, or one made from the entry's own fields. */
    public BookBean toBookBean(RecentBean recent) {
        BookBean book = LanvoTecManager.getInstance().getBook(recent);
        if (book == null) {
            book = new BookBean();
            book.mBookId = recent.bookId;
            book.mName = recent.bookName;
            book.mArtist = recent.artist;
            book.mImgUrl = recent.img;
        }
        return book;
    }
}
