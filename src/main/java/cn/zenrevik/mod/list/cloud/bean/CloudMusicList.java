package cn.zenrevik.mod.list.cloud.bean;

/**
 * A song list kept in the user's cloud, known by its id.
 */
public class CloudMusicList {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
