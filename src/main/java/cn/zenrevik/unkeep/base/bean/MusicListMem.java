/*
 * Keeps a MusicList in memory. Its setters turn a null name, show name or path into an empty
 * string, and its add methods skip null songs. Every change to the song list is made while holding
 * that list's lock.
 */
package cn.zenrevik.unkeep.base.bean;

import java.util.List;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

/**
 * A music list kept only in memory, such as the artist and folder lists of the local scan.
 */
public class MusicListMem extends MusicList {

    public MusicListMem(ListType type) {
        super(type);
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public void setShowName(String showName) {
        this.showName = showName == null ? "" : showName;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    /**
     * Unlike the other setters, this one keeps a null value as null.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void addMusic(Music music) {
        if (music == null) {
            return;
        }
        synchronized (musics) {
            musics.add(music);
        }
    }

    public void addMusics(List<Music> list) {
        if (list == null) {
            return;
        }
        synchronized (musics) {
            for (Music music : list) {
                if (music != null) {
                    musics.add(music);
                }
            }
        }
    }

    /**
     * Returns whether the song was found. Only its first occurrence is removed.
     */
    public boolean removeMusic(Music music) {
        synchronized (musics) {
            return musics.remove(music);
        }
    }
}
