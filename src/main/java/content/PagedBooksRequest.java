package content;

/**
 * A page of the books of a category, in a sort order.
 */
public class PagedBooksRequest {
    private int categoryId;
    private int sortType;
    private int page;
    private int pageSize;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
