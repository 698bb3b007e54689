package category;

/**
 * A category of FM stations, shown as a tab of the FM screen.
 */
public class FmCategory {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
