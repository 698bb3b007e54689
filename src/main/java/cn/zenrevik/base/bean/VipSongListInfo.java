package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * One song list of the VIP section, as the music service lists them: its id, name, kind
 * ("songlist" for a plain song list) and cover.
 */
public class VipSongListInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String listName;
    private String title;
    private String type;
    private String pic;
    private String coverUrl;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name the tab shows: the list name, else the name. */
    public String getListName() {
        return listName != null && !listName.isEmpty() ? listName : name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getPic() {
        return pic;
    }

    public String getCoverUrl() {
        return coverUrl != null && !coverUrl.isEmpty() ? coverUrl : pic;
    }

    public String getImageUrl() {
        return imageUrl != null && !imageUrl.isEmpty() ? imageUrl : getCoverUrl();
    }
}
