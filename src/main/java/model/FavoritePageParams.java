package model;

/**
 * A page of the user's favorite song lists: the user, the page size and the first item.
 */
public class FavoritePageParams {
    private final int uid;
    private final int rn;
    private final int start;

    public FavoritePageParams(int uid, int size, int offset) {
        this.uid = uid;
        this.rn = size;
        this.start = offset;
    }
}
