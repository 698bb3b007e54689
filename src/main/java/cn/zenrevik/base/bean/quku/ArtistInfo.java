/*
 * Adds two other names of an artist to the library item fields; both are stored and returned as
 * given, null included.
 */
package cn.zenrevik.base.bean.quku;

/**
 * An artist, with the other names they go by.
 */
public class ArtistInfo extends BaseQukuItem {

    private String alias;
    private String englishName;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }
}
