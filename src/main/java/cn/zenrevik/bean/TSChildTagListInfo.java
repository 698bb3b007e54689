package cn.zenrevik.bean;

import java.io.Serializable;

/**
 * A child tag of a rank tag: one rank list of books.
 */
public class TSChildTagListInfo implements Serializable {
    private int id;
    private String name;
    private int isShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
