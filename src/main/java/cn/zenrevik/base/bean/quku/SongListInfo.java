/*
 * Adds song list fields to the list item type; every setter stores its value unchanged and every
 * getter returns it unchanged, so no picture field falls back to another.
 */
package cn.zenrevik.base.bean.quku;

/**
 * A song list (playlist) of the music library: its category, pictures and type. Item type -1001
 * marks the "more" entry of a list.
 */
public class SongListInfo extends BaseQukuItemList {
    /**
     * The category id is kept as text here, unlike the inherited numeric item id.
     */
    private String categoryId;
    private String categoryName;
    private String typeName;
    private String picUrl;
    /**
     * Kept beside picUrl and the inherited image url; getPicUrl does not fall back to it when
     * picUrl is null.
     */
    private String defaultPicUrl;
    private String bigImageUrl;
    /**
     * 0 on a new instance, so an item whose type was never set is not the -1001 more entry.
     */
    private int itemType;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDefaultPicUrl() {
        return defaultPicUrl;
    }

    public void setDefaultPicUrl(String defaultPicUrl) {
        this.defaultPicUrl = defaultPicUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
