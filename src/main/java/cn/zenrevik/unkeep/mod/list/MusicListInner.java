/*
 * Adds to the in-memory list a writable id and type and the user's settings for the list: a hidden
 * flag, a sort type and two info values that are always set together. Its song edits lock the song
 * list just as the parent's methods do.
 */
package cn.zenrevik.unkeep.mod.list;

import java.util.List;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.unkeep.base.bean.MusicListMem;

/**
 * A music list as the list store keeps it: besides its songs it has a database id and the
 * settings the user chose for it.
 */
public class MusicListInner extends MusicListMem {
    private boolean hidden;
    private int sortType;
    private int infoFirst;
    private int infoSecond;

    public MusicListInner(ListType type) {
        super(type);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(ListType type) {
        this.type = type;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getInfoFirst() {
        return infoFirst;
    }

    public int getInfoSecond() {
        return infoSecond;
    }

    public void setInfo(int first, int second) {
        this.infoFirst = first;
        this.infoSecond = second;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void insertMusic(int position, Music music) {
        synchronized (musics) {
            // A position outside the list is clamped. For example, -3 inserts at index 0, and 10
            // in a 4-song list appends at index 4.
            musics.add(Math.max(0, Math.min(position, musics.size())), music);
        }
    }

    public Music removeAt(int index) {
        synchronized (musics) {
            // An out-of-range index returns null and leaves the list unchanged instead of
            // throwing.
            return index >= 0 && index < musics.size() ? musics.remove(index) : null;
        }
    }

    public void setMusics(List<Music> list) {
        synchronized (musics) {
            // Clearing and refilling happen under one lock, and a null list leaves the list empty.
            musics.clear();
            if (list != null) {
                musics.addAll(list);
            }
        }
    }
}
