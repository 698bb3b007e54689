package cn.zenrevik.mod.list.cloud.bean;

/**
 * A song list kept in the user's cloud, known by its id.
 */
public class CloudMusicList {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
