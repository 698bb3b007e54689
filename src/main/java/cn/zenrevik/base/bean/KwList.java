package cn.zenrevik.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server list: its items, the list's total and, for a group of lists, its name.
 * Filled from JSON by field name ({"list": [...], "total": n, "name": ...}).
 */
public class KwList<T> implements Serializable {
    private String name;
    private int total;
    private List<T> list = new ArrayList<>();

    public KwList() {
    }

    /** A copy of other's items, total and name. */
    public KwList(KwList<T> other) {
        if (other != null) {
            name = other.name;
            total = other.total;
            list = new ArrayList<>(other.getList());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public List<T> getItems() {
        return getList();
    }

    public void addItems(List<T> items) {
        if (items != null) {
            getList().addAll(items);
        }
    }

    public T get(int index) {
        return getList().get(index);
    }

    public int size() {
        return getList().size();
    }

    public int getCount() {
        return size();
    }

    public boolean isEmpty() {
        return getList().isEmpty();
    }

    public void clear() {
        getList().clear();
        total = 0;
    }
}
