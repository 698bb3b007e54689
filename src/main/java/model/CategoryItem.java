package model;

/**
 * A ranking category, shown as a tab of the title index: its id and name.
 */
public class CategoryItem extends IndexTitle {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
