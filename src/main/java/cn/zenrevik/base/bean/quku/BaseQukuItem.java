package cn.zenrevik.base.bean.quku;

import java.io.Serializable;

/**
 * An item of the music library (album, artist, chart, song list...): its id, name, picture and
 * description. Ids come as text from the server and are kept as numbers; text that is not a
 * number gives 0.
 */
public class BaseQukuItem implements Serializable {

    private long id;
    private String name;
    private String imageUrl;
    private String description;
    private String listClass;

    public long getId() {
        return id;
    }

    public long getItemId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(String id) {
        long value = 0;
        if (id != null) {
            try {
                value = Long.parseLong(id.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPic() {
        return imageUrl;
    }

    public void setPic(String pic) {
        this.imageUrl = pic;
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.imageUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDesc() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The statistics class of a list item. */
    public String getListClass() {
        return listClass;
    }

    public void setListClass(String listClass) {
        this.listClass = listClass;
    }
}
