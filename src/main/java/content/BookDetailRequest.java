package content;

/**
 * One book, by id.
 */
public class BookDetailRequest {
    private long bookId;

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }
}
