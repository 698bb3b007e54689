/*
 * Adds a category's type id, name and picture to the library item fields; each setter stores its
 * value as given, with no fallback between fields.
 */
package cn.zenrevik.base.bean.quku;

/**
 * A category of artists (by region and kind), by which artist lists are fetched.
 */
public class ArtistCategoryInfo extends BaseQukuItem {

    /**
     * Kept apart from the inherited long id; the two are set separately.
     */
    private int typeId;
    private String categoryName;
    private String categoryImageUrl;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public void setCategoryImageUrl(String categoryImageUrl) {
        this.categoryImageUrl = categoryImageUrl;
    }
}
