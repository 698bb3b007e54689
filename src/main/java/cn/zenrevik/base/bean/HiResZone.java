/*
 * Holds one zone of Hi-Res content as a serializable bean: a zone with an id, title and type
 * carries a list of modules. Each module is a single entry with a numeric id, a name, a type, a
 * cover and an artist. Both levels are plain getters and setters whose only check is the null
 * guard on the module list.
 */
package cn.zenrevik.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Hi-Res zone of the selection page: its title, its type (what opening it shows: "8" song
 * lists, "13" albums, "15" tracks) and its modules.
 */
public class HiResZone implements Serializable {

    private String id;
    private String title;
    private String type;
    /**
     * Starts empty, so a zone that was never given modules still returns a list.
     */
    private List<HiResModule> modules = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<HiResModule> getModules() {
        return modules;
    }

    public void setModules(List<HiResModule> modules) {
        // A null argument is replaced by a new empty list. A non-null list is kept as given, not
        // copied, so later changes to it show up in the zone.
        this.modules = modules == null ? new ArrayList<>() : modules;
    }

    /** One entry of a zone: a song list ("8"), an album ("13") or a track list, with its cover. */
    public static class HiResModule implements Serializable {

        private long id;
        private String name;
        private String type;
        private String coverUrl;
        private String artist;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        /**
         * Returns the same field as getCoverUrl; there is no separate image field to set.
         */
        public String getImageUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }
    }
}
