package content;

/**
 * A page of the books of a rank list (child tag).
 */
public class BooksByTagRequest {
    private long tagId;
    private int page;
    private int pageSize;

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
