/*
 * Stands in for the FM play controller when FM is turned off. Every control and callback method
 * does nothing, except init, which only logs a warning. Queries report an idle, empty player by
 * returning false, 0 or null, so callers of getPlayList, getCurrentContent and getStatus must
 * handle null.
 */
package app.fm;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.service.PlayDelegate;

import logging.Logger;

import java.util.List;

@Deprecated
public class EmptyPlayControl implements PlayControl, PlayDelegate {
    @Override
    public void init() {
        Logger.warn("FmPlayControlEmptyImpl", "empty init");
    }

    @Override
    public boolean setPlayList(List<FMContent> list, int curIndex) {
        // Always false: no list is kept.
        return false;
    }

    @Override
    public List<FMContent> getPlayList() {
        // Null rather than an empty list, since nothing is ever stored.
        return null;
    }

    @Override
    public FMContent getCurrentContent() {
        return null;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public void onVisualizerData(double[] freq, double[] spect) {

    }

    @Override
    public boolean continuePlay() {
        // False, because there is nothing to resume.
        return false;
    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public void setLoop(boolean isOneLoop) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onNext() {

    }

    @Override
    public Status getStatus() {
        // There is no status, so callers that switch on the status must check for null first.
        return null;
    }

    /**
     * Both state queries return false, so this player never appears to be playing or paused.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onProgress(int currPos, int duration, int playPercent) {

    }

    @Override
    public void onBufferProgress(int percent, int dwSpeed) {

    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onPlayFinished() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayStateChanged(boolean isPlay, String msg) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onSourceChanged(String url) {

    }

    @Override
    public void onPlayError(int errorCode, ErrorExtraInfo extraInfo) {

    }

    @Override
    public void AntiStealing_InvalidSid(int errorCode, int reason) {

    }
}
