package content;

/**
 * One book, by id.
 */
public class BookIdRequest {
    private long bookId;

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }
}
