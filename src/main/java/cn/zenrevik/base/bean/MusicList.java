package cn.zenrevik.base.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of songs: a fixed list (favourites, recently played, local songs...), a list the
 * user created, or one the local scan built for an artist or a folder. The name identifies the
 * list; the show name is what the user sees. Reads are safe from any thread; changes go through
 * the list store or, for lists kept only in memory, MusicListMem.
 */
public class MusicList {
    protected long id;
    protected String name = "";
    protected String showName = "";
    protected ListType type;
    protected String path = "";
    protected String imageUrl;
    protected final List<Music> musics = new ArrayList<>();

    public MusicList(ListType type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }

    /** The show name, or the name when the list has none. */
    public String getDisplayName() {
        return TextUtils.isEmpty(showName) ? name : showName;
    }

    public String getTitle() {
        return getDisplayName();
    }

    public ListType getType() {
        return type;
    }

    public ListType getListType() {
        return type;
    }

    /** The folder of a folder list, "" for other lists. */
    public String getPath() {
        return path;
    }

    public String getFolderPath() {
        return path;
    }

    /** The list's own cover, else the cover of its first song that has one. */
    public String getCoverUrl() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        synchronized (musics) {
            for (Music music : musics) {
                if (!TextUtils.isEmpty(music.imageUrl)) {
                    return music.imageUrl;
                }
            }
        }
        return null;
    }

    public int size() {
        synchronized (musics) {
            return musics.size();
        }
    }

    public int getSize() {
        return size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /** The song at index, or null when there is none. */
    public Music get(int index) {
        synchronized (musics) {
            return index >= 0 && index < musics.size() ? musics.get(index) : null;
        }
    }

    public Music getMusic(int index) {
        return get(index);
    }

    public Music getMusicAt(int index) {
        return get(index);
    }

    /** A copy of the songs, in list order. */
    public List<Music> getMusics() {
        synchronized (musics) {
            return new ArrayList<>(musics);
        }
    }

    public List<Music> getMusicList() {
        return getMusics();
    }

    public List<Music> musics() {
        return getMusics();
    }

    public List<Music> toList() {
        return getMusics();
    }

    public boolean contains(Music music) {
        return indexOf(music) >= 0;
    }

    /** Index of the first song that is the same song (Music.equals), or -1. */
    public int indexOf(Music music) {
        if (music == null) {
            return -1;
        }
        synchronized (musics) {
            return musics.indexOf(music);
        }
    }

    public int indexOfMusic(Music music) {
        return indexOf(music);
    }

    /**
     * Looser match for a song that indexOf did not find: the same non-empty file, else the same
     * name and artist. -1 when neither matches.
     */
    public int indexOfFallback(Music music) {
        if (music == null) {
            return -1;
        }
        synchronized (musics) {
            if (!TextUtils.isEmpty(music.filePath)) {
                for (int i = 0; i < musics.size(); i++) {
                    if (music.filePath.equals(musics.get(i).filePath)) {
                        return i;
                    }
                }
            }
            for (int i = 0; i < musics.size(); i++) {
                Music m = musics.get(i);
                if (TextUtils.equals(m.name, music.name) && TextUtils.equals(m.artist, music.artist)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of the song with this rid, or -1. */
    public int indexOf(long rid) {
        if (rid <= 0) {
            return -1;
        }
        synchronized (musics) {
            for (int i = 0; i < musics.size(); i++) {
                if (musics.get(i).musicRid == rid) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "MusicList{" + name + ", " + type + ", size=" + size() + "}";
    }
}
