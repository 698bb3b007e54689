package cn.zenrevik.kwmusiccar.ui.bean;

import java.io.Serializable;
import java.util.List;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.CategoryListInfo;

/**
 * The song list categories handed to the classified song list page, one list per category group.
 */
public class SongListTypeDetailData implements Serializable {
    private List<KwList<CategoryListInfo>> categories;

    public List<KwList<CategoryListInfo>> getCategoryLists() {
        return categories;
    }

    public void setCategories(List<KwList<CategoryListInfo>> categories) {
        this.categories = categories;
    }
}
