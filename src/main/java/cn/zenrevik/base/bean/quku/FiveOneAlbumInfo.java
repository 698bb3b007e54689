package cn.zenrevik.base.bean.quku;

/**
 * A 5.1 surround album, filed under a category.
 */
public class FiveOneAlbumInfo extends AlbumInfo {

    private String category = "";

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category == null ? "" : category;
    }
}
