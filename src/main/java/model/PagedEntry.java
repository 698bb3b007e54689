package model;

/**
 * An entry of a paged list: its id, name and cover. Id -1 marks the loading row.
 */
public class PagedEntry {
    private long id;
    private String name;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
