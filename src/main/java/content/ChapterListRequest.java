/*
 * Carries the book id, page and page size of a chapter-list request, set before it is passed to
 * getChapterList.
 */
package content;

/**
 * A page of a book's chapters.
 */
public class ChapterListRequest {
    private long bookId;
    private int page;
    private int size;

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
