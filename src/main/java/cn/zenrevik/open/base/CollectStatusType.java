package cn.zenrevik.open.base;

/**
 * What a collect request does: which kind of item (its code is the kind the favorites service
 * uses) and whether it is put into or taken out of the collection.
 */
public enum CollectStatusType {
    ARTIST(4, true),
    ARTIST_CANCEL(4, false),
    ALBUM(7, true),
    ALBUM_CANCEL(7, false),
    SONG_LIST(8, true),
    SONG_LIST_CANCEL(8, false),
    BOOK(9, true),
    BOOK_CANCEL(9, false);

    private final int code;
    private final boolean collect;

    CollectStatusType(int code, boolean collect) {
        this.code = code;
        this.collect = collect;
    }

    public int getCode() {
        return code;
    }

    public boolean isCollect() {
        return collect;
    }
}
