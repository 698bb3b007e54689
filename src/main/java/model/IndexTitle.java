package model;

/**
 * An entry of a title index, such as a category tab.
 */
public class IndexTitle {
    private String title;

    public String getTitle() {
        return title;
    }
}
