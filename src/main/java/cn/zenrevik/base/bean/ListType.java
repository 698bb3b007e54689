package cn.zenrevik.base.bean;

/**
 * The kinds of song lists the app keeps, each stored under its own list name.
 */
public enum ListType {
    LIST_DEFAULT("default"),
    LIST_TEMPORARY("list.temporary"),
    LIST_MY_FAVORITE("我喜欢听"),
    LIST_RECENTLY_PLAY("最近播放", 100),
    LIST_RECENTLY_PLAY_51("51最近播放", 100),
    LIST_RECENTLY_PLAY_VINYL("黑胶最近播放", 100),
    LIST_USER_CREATE("user.create"),
    LIST_PC_DEFAULT("pc.default"),
    LIST_RADIO("电台"),
    LIST_LOCAL_ALL("local.all"),
    LIST_LOCAL_ARTIST("local.artist"),
    LIST_LOCAL_DISK("local.disk"),
    LIST_LOCAL_PATH("local.path"),
    LIST_DOWNLOAD_FINISHED("download.finish"),
    LIST_DOWNLOAD_UNFINISHED("download.unfinish");

    private final String listName;
    private final int maxSize;

    ListType(String listName) {
        this(listName, Integer.MAX_VALUE);
    }

    ListType(String listName, int maxSize) {
        this.listName = listName;
        this.maxSize = maxSize;
    }

    /** The name the list is stored and looked up under. */
    public String getListName() {
        return listName;
    }

    public String getId() {
        return listName;
    }

    public String getListId() {
        return listName;
    }

    public String getName() {
        return listName;
    }

    /** Most songs the list keeps (the recently played lists keep 100). */
    public int getMaxSize() {
        return maxSize;
    }
}
