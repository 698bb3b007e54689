package model;

/**
 * An item of a paged grid: its id, title and cover. Id -1 marks the loading row.
 */
public class PagedItem {
    private long id;
    private String title;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
