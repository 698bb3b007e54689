package content;

/**
 * The charge info of one book.
 */
public class ChargeInfoRequest {
    private long bookId;

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }
}
