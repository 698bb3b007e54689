package favorite;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;

/**
 * One page of the user's favorites of one kind, with the total the user has.
 */
public class FavoriteList {

    private final List<BaseQukuItem> items;
    private final int total;

    public FavoriteList(List<BaseQukuItem> items, int total) {
        this.items = items == null ? new ArrayList<>() : items;
        this.total = total;
    }

    public List<BaseQukuItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The items of the given class, as a page with the list's total.
     */
    public <T> KwList<T> toKwList(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (BaseQukuItem item : items) {
            if (type.isInstance(item)) {
                list.add(type.cast(item));
            }
        }
        KwList<T> page = new KwList<>();
        page.setList(list);
        page.setTotal(total);
        return page;
    }
}
