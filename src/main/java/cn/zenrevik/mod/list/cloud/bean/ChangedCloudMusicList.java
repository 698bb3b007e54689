package cn.zenrevik.mod.list.cloud.bean;

import java.util.List;

import cn.zenrevik.base.bean.Music;

/**
 * One page of a cloud song list with its changes; the server's fields of the same names fill it.
 */
public class ChangedCloudMusicList {
    private List<Music> list;

    /** The songs of the page, or null when the answer has none. */
    public List<Music> getList() {
        return list;
    }
}
