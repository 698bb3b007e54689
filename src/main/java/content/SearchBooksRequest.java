package content;

/**
 * A search among the books; its fields are sent as the query.
 */
public class SearchBooksRequest {
    private String keyword;
    private int page;
    private int pageSize;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
