/*
 * Holds one rank tag and its child tags, the rank lists RankListFragment turns into tabs. Only the
 * id, the name and the child list can be read back; the digest, the type and the show flag can
 * only be set.
 */
package cn.zenrevik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A rank tag of the book rank lists, with its child tags (see TagListParser).
 */
public class TSTagInfo implements Serializable {
    private int id;
    private String name;
    private int digest;
    private String type;
    private int isShow;
    /**
     * May be null. RankListFragment treats null as a tag with no tabs.
     */
    private List<TSChildTagListInfo> childTagListInfos;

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

    public void setDigest(int digest) {
        this.digest = digest;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show in this tag.
     */
    public List<TSChildTagListInfo> getChildTagListInfos() {
        return childTagListInfos;
    }

    public void setChildTagListInfos(List<TSChildTagListInfo> childTagListInfos) {
        this.childTagListInfos = childTagListInfos;
    }
}
