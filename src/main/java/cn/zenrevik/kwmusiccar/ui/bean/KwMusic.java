/*
 * Wraps one playable item: a Music when type is 1, a single Video when type is 2 or 4, or a video
 * list with a current index when type is 3. The getters for name, author, duration, id and cover
 * URL pick their source by type. Type 3 reads through getCurrentVideo, which looks up videos at
 * index, and falls back to "", -1 or null when no video comes back. The other types read their
 * field directly, so the field that matches the type must be set. An unknown type gives "", -1 or
 * null.
 */
package cn.zenrevik.kwmusiccar.ui.bean;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.video.Video;

import java.io.Serializable;
import java.util.List;

import app.activity.ListUtils;

public class KwMusic implements Serializable {
    /**
     * Only stored and returned here.
     */
    private int position;
    // KwMusic 所包含的音乐
    private Music music;
    // 当前视频在 videos 中的下标
    private int index;
    // KwMusic 类型：1 音乐，2、4 单个视频，3 视频列表
    private int type;
    // KwMusic 单个视频
    private Video video;
    private List<Video> videos;

    /**
     * Type 1 compares through Music.isSameMusic and types 2 and 4 compare video ids; a null other,
     * type 3, any other type, or an other without a video all return true.
     */
    public boolean isSameTrack(KwMusic other) {
        if (other != null) {
            if (type == 1) {
                return music.isSameMusic(other.music);
            } else if (type == 2 || type == 4) {
                Video otherVideo = other.getVideo();
                if (otherVideo != null) {
                    return video.getId() == otherVideo.getId();
                }
            }
        }
        return true;
    }

    /**
     * Only music items have a description, their album; the video types give an empty string and
     * any other type gives null.
     */
    public String getDescription() {
        switch (type) {
            case 1:
                return music.album;
            case 3:
                return "";
            case 2:
            case 4:
                return "";
            default:
                return null;
        }
    }

    public String getAuthor() {
        if (type == 1) {
            return music.artist;
        } else if (type == 2) {
            return video.getArtist();
        } else if (type == 3) {
            Video currentVideo = getCurrentVideo();
            return currentVideo != null ? currentVideo.getArtist() : "";
        } else if (type == 4) {
            return video.getArtist();
        } else {
            return "";
        }
    }

    /**
     * -1 marks an unknown duration, for example type 3 with an index past the end of videos.
     */
    public long getDuration() {
        switch (type) {
            case 1:
                return music.duration;
            case 2:
                return video.getDuration();
            case 3:
                Video currentVideo = getCurrentVideo();
                return currentVideo != null ? currentVideo.getDuration() : -1;
            case 4:
                return video.getDuration();
            default:
                return -1;
        }
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        if (type == 1) {
            return music.name;
        } else if (type == 2) {
            return video.getName();
        } else if (type == 3) {
            Video currentVideo = getCurrentVideo();
            return currentVideo != null ? currentVideo.getName() : "";
        } else if (type == 4) {
            return video.getName();
        }
        return "";
    }

    /**
     * Music items use musicRid; video items use the video id; -1 when there is none.
     */
    public long getId() {
        switch (type) {
            case 1:
                return music.musicRid;
            case 2:
            case 4:
                return video.getId();
            case 3:
                Video currentVideo = getCurrentVideo();
                return currentVideo != null ? currentVideo.getId() : -1;
            default:
                return -1;
        }
    }

    /**
     * Returns the cover image address: the music imageUrl or the video cover.
     */
    public String getUrl() {
        switch (type) {
            case 1:
                return music.imageUrl;
            case 2:
            case 4:
                return video.getCoverUrl();
            case 3:
                Video currentVideo = getCurrentVideo();
                return currentVideo != null ? currentVideo.getCoverUrl() : null;
            default:
                return null;
        }
    }

    public Music getMusic() {
        return music;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Callers treat a null result as no current video.
     */
    public Video getCurrentVideo() {
        return ListUtils.getOrNull(videos, index);
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

}
