package content;

/**
 * A page of the books like a given book.
 */
public class BookListRequest {
    private long bookId;
    private int page;
    private int pageSize;

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
