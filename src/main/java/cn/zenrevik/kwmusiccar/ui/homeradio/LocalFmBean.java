/*
 * Serializable holder for a local FM entry's name and one of four list types; both fields are
 * exposed only through getters.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio;

import java.io.Serializable;

public class LocalFmBean implements Serializable {

    public enum LocalFmType {
        /**
         * 收藏、分类、全国、城市类型
         */
        FM_COLLECT, FM_CATEGORY, FM_NATIONAL, FM_CITY
    }

    private String name;
    private LocalFmType type;

    public LocalFmType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}
