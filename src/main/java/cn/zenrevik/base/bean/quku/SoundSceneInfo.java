/*
 * Adds scene text, media addresses and a free flag to the library item fields; every setter stores
 * its value as given.
 */
package cn.zenrevik.base.bean.quku;

/**
 * A relaxing sound scene: its title and detail text, its pictures for landscape and portrait
 * screens, and whether it is free to play.
 */
public class SoundSceneInfo extends BaseQukuItem {

    /**
     * getTitle here overrides the base getTitle, which returns the name, so a scene's title comes
     * from this field and stays null until setTitle is called, even when a name is set.
     */
    private String title;
    private String detail;
    private String verticalImageUrl;
    /**
     * false on a new instance, so a scene counts as not free until setFree(true) is called.
     */
    private boolean free;
    /**
     * Audio, landscape video and portrait video addresses are three separate fields with no
     * fallback between them.
     */
    private String audioUrl;
    private String videoUrl;
    private String verticalVideoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public void setVerticalImageUrl(String verticalImageUrl) {
        this.verticalImageUrl = verticalImageUrl;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVerticalVideoUrl() {
        return verticalVideoUrl;
    }

    public void setVerticalVideoUrl(String verticalVideoUrl) {
        this.verticalVideoUrl = verticalVideoUrl;
    }
}
