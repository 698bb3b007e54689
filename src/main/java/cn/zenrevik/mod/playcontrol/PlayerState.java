/*
 * Holds the player's current state as plain fields read by the UI, many of them behind two or more
 * alias getters and setters that share one field. Cover data lives in one immutable Triple, which
 * the private update methods replace as a whole and which is reached only through a
 * ThreadUtils.runOnMainThread call. The image and local-path updates keep whichever part they are
 * not given, and fall back to the previous MusicInfo2 when passed null. The time-text getters
 * substitute a zero-formatted string when nothing has been set.
 */
package cn.zenrevik.mod.playcontrol;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayDelegate;

import app.fm.MusicInfo2;

import kotlin.Triple;

import kotlin.Unit;

/**
 * Mutable holder of player state. Plain fields are written directly, but contentInfo is only
 * written through ThreadUtils.runOnMainThread.
 */
public class PlayerState {

    private String songName;

    private PlayContent content;

    /**
     * Starts at 1 and is the single field behind getRepeatMode, getPlayType, getState and
     * getStateCode. As a result, setRepeatMode, setPlayType and setPlayContentType all overwrite
     * one another.
     */
    private int repeatMode = 1;

    private boolean playing;

    private int duration;

    /**
     * progress and position are separate fields, so setting one leaves the other, and
     * getCurrentPos, unchanged.
     */
    private int progress;

    private int volume;

    private boolean ready;

    private long position;

    private String durationText;

    private String positionText;

    private boolean shuffle;

    private String slogan = "陪着我·不要停";

    private String album;

    /**
     * Set only through setRid and independent of the rid inside contentInfo's MusicInfo2, which is
     * the one describe prints.
     */
    private long rid;

    private boolean favorite;

    private boolean favEnabled;

    private int bufferPos;

    private String appName = "示例播放器";

    private int retryCount = 0;

    private Status status = Status.INIT;

    private PlayDelegate.ErrorCode errorCode = PlayDelegate.ErrorCode.SUCCESS;

    // First: MusicInfo
    // Second: ImageUrl
    // Third: LocalPath
    @Nullable
    private Triple<MusicInfo2, String, String> contentInfo = null;

    /**
     * clear
     */
    private Unit clearContentInfo() {
        // Nulls the whole triple, so getImageUrl and getLocalPath return null and describe returns
        // "NULL" until the next update.
        contentInfo = null;
        return null;
    }

    /**
     * update imageUrl
     */
    private Unit updateImageUrl(MusicInfo2 info, String imageUrl) {
        // Only the image url is replaced and the local path is carried over. Example: from (A,
        // "u1", "p1"), updateImageUrl(null, "u2") yields (A, "u2", "p1"), and updateImageUrl(B,
        // null) yields (B, null, "p1").
        String prevLocalPath = contentInfo == null ? null : contentInfo.getThird();
        if (info != null) {
            contentInfo = new Triple<>(info, imageUrl, prevLocalPath);
        } else {
            MusicInfo2 prevImage = contentInfo == null ? null : contentInfo.getFirst();
            // With no prior triple this stores (null, imageUrl, null), so contentInfo becomes
            // non-null even though its MusicInfo2 is null.
            contentInfo = new Triple<>(prevImage, imageUrl, prevLocalPath);
        }
        return null;
    }

    /**
     * update localPath
     */
    private Unit updateLocalPath(MusicInfo2 info, String localPath) {
        // Mirror of updateImageUrl: the image url is carried over and the local path is replaced,
        // including by null.
        String prevImageUrl = contentInfo == null ? null : contentInfo.getSecond();
        if (info != null) {
            contentInfo = new Triple<>(info, prevImageUrl, localPath);
        } else {
            MusicInfo2 prevInfo = contentInfo == null ? null : contentInfo.getFirst();
            contentInfo = new Triple<>(prevInfo, prevImageUrl, localPath);
        }
        return null;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setContent(PlayContent content) {
        this.content = content;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setErrorCode(PlayDelegate.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }


    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setPositionText(String positionText) {
        this.positionText = positionText;
    }

    /**
     * Every contentInfo write goes through ThreadUtils.runOnMainThread. Keep new writes on that
     * same path.
     */
    public void updateImageUrlAsync(@Nullable MusicInfo2 info, @Nullable String imageUrl) {
        // The lambda captures info and imageUrl at call time, and the field is written when
        // ThreadUtils runs it on the main thread.
        ThreadUtils.runOnMainThread(() -> updateImageUrl(info, imageUrl));
    }

    public void updateLocalPathAsync(@Nullable MusicInfo2 info, @Nullable String localPath) {
        ThreadUtils.runOnMainThread(() -> updateLocalPath(info, localPath));
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void clearContentInfoAsync() {
        ThreadUtils.runOnMainThread(this::clearContentInfo);
    }

    public String getSongName() {
        return songName;
    }

    public int getVolume() {
        return volume;
    }

    public PlayContent getContent() {
        return content;
    }

    /** The same as getContent, as the young mode's recent pages read it. */
    public PlayContent getPlayContent() {
        return content;
    }

    public int getProgress() {
        return progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getDurationText() {
        // A null or empty text yields the text_song_time resource formatted with 0 and 0.
        if (TextUtils.isEmpty(durationText)) {
            return StringUtils.format(KwApp.getInstance().getString(R.string.text_song_time), 0, 0);
        }
        return durationText;
    }

    public String getPositionText() {
        // Same fallback as getDurationText, with the resource read again on each call.
        if (TextUtils.isEmpty(positionText)) {
            return StringUtils.format(KwApp.getInstance().getString(R.string.text_song_time), 0, 0);
        }
        return positionText;
    }

    @NonNull
    public String describe() {
        // Example: a triple of (null, "u", null) prints rid:-1 imageUrl:u local:null, because a
        // missing MusicInfo2 becomes -1 and null strings print as "null".
        if (contentInfo == null) return "NULL";
        MusicInfo2 info = contentInfo.getFirst();
        long rid = info == null ? -1 : info.getRid();
        String imageUrl = contentInfo.getSecond();
        String localPath = contentInfo.getThird();
        return "rid:" + rid + " imageUrl:" + imageUrl + " local:" + localPath;
    }

    @Nullable
    public String getLocalPath() {
        if (contentInfo == null) return null;
        return contentInfo.getThird();
    }

    @Nullable
    public String getImageUrl() {
        if (contentInfo == null) return null;
        return contentInfo.getSecond();
    }

    public int getDuration() {
        return duration;
    }

    public Status getStatus() {
        return status;
    }

    /** The same as getStatus, as the young mode's recent pages read it. */
    public Status getPlayStatus() {
        return status;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public long getPosition() {
        return position;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    // The player's pages read the same values under other names: the play type (1 song, 4 book,
    // 5 station) is repeatMode, the title is songName, the artist is slogan and the cover is the
    // content info's image url.

    public int getPlayType() {
        return repeatMode;
    }

    public void setPlayType(int playType) {
        repeatMode = playType;
    }

    public void setPlayContentType(int playType) {
        repeatMode = playType;
    }

    public int getState() {
        return repeatMode;
    }

    public int getStateCode() {
        return repeatMode;
    }

    public String getTitle() {
        return songName;
    }

    public String getTrackName() {
        return songName;
    }

    public void setTitle(String title) {
        songName = title;
    }

    public String getArtist() {
        // Returns slogan, so the preset text comes back until setSlogan runs.
        return slogan;
    }

    public String getCoverUrl() {
        return getImageUrl();
    }

    public String getAlbumArtUrl() {
        return getImageUrl();
    }

    public void setPlayContent(PlayContent content) {
        // setPlayContent and setContent write the same field that getContent and getPlayContent
        // read.
        this.content = content;
    }

    public int getCurrentPos() {
        // The narrowing cast keeps the low 32 bits, so a position above 2147483647 comes back
        // wrapped, often negative.
        return (int) position;
    }

    /**
     * setImageUrl, setImageLocal and clearImage only delegate to the async forms, so they too
     * write contentInfo through runOnMainThread.
     */
    public void setImageUrl(@Nullable MusicInfo2 info, @Nullable String imageUrl) {
        updateImageUrlAsync(info, imageUrl);
    }

    public void setImageLocal(@Nullable MusicInfo2 info, @Nullable String localPath) {
        updateLocalPathAsync(info, localPath);
    }

    public void clearImage() {
        clearContentInfoAsync();
    }

    public String getImageInfo() {
        return describe();
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFavEnabled(boolean favEnabled) {
        this.favEnabled = favEnabled;
    }

    /** Whether the current content can be favorited, so the favorite button shows. */
    public boolean isFavoriteVisible() {
        // favEnabled starts false and only setFavEnabled writes it, so this returns false until
        // setFavEnabled(true) is called.
        return favEnabled;
    }

    public void setBufferPos(int bufferPos) {
        this.bufferPos = bufferPos;
    }

    public int getBufferPos() {
        return bufferPos;
    }

    public enum Status {
        /**
         * Defaults to INIT, and getStatus and getPlayStatus both return this one status field.
         */
        INIT, PLAYING, BUFFERING, PAUSE, STOP, FAILED
    }

}
