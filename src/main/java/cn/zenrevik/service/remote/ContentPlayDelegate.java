/*
 * Adapter that turns player callbacks into PlayDelegateListener calls: each method logs its
 * arguments, progress and FFT data excepted, then forwards to the listener, passing the int type
 * given at construction or by setType as the first argument of most calls. Mute and volume changes
 * go out without the type. The listener comes only from setPlayDelegate and is not null-checked,
 * so it must be set before the first callback or the call throws NullPointerException. A
 * RemoteException thrown by the listener is not caught here and reaches the caller.
 */
package cn.zenrevik.service.remote;

import logging.Logger;

import android.os.RemoteException;

import cn.zenrevik.bean.ErrorExtraInfo;

import delegate.PlayDelegateListener;

public class ContentPlayDelegate {
    private static final String TAG = "ContentPlayDelegate";
    /**
     * Single receiver of every forwarded callback; each setPlayDelegate call replaces the previous
     * one.
     */
    private PlayDelegateListener playDelegate;
    /**
     * Value passed as the first argument of most listener calls; fixed at construction but
     * changeable through setType.
     */
    private int type;

    /**
     * Logs action as the sid type and failType as the error code, then passes both in that order
     * after the type.
     */
    public void PlayDelegate_AntiStealing_InvalidSid(int action, int failType) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_AntiStealing_InvalidSid: sidType:" + action
                + "  errcode:" + failType);
        playDelegate.onInvalidSid(getType(), action, failType);
    }

    public void PlayDelegate_Continue() throws RemoteException {
        Logger.log(TAG, "PlayDelegate_Continue");
        playDelegate.onContinue(getType());
    }

    public void PlayDelegate_DownloadFinished(String nowPlayMusicPath) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_DownloadFinished: " + nowPlayMusicPath);
        playDelegate.onDownloadFinished(getType(), nowPlayMusicPath);
    }

    public void PlayDelegate_Failed(int errcode, ErrorExtraInfo errorExtraInfo)
            throws RemoteException {
        Logger.log(TAG, "PlayDelegate_Failed: " + errcode);
        playDelegate.onFailed(getType(), errcode, errorExtraInfo);
    }

    public void PlayDelegate_OnRestart() throws RemoteException {
        Logger.log(TAG, "PlayDelegate_OnRestart");
        playDelegate.onRestart(getType());
    }

    public void PlayDelegate_Pause() throws RemoteException {
        Logger.log(TAG, "PlayDelegate_Pause");
        playDelegate.onPause(getType());
    }

    /**
     * Forwarded without logging, as is the FFT callback; the three position values go through in
     * the same order.
     */
    public void PlayDelegate_PlayProgress(int curPos, int totalTime, int timePlayed) throws RemoteException {
        playDelegate.onPlayProgress(getType(), curPos, totalTime, timePlayed);
    }

    public void PlayDelegate_PreStart(boolean isFileLocal) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_PreStart: " + isFileLocal + ",playDelegate:"
                + playDelegate);
        playDelegate.onPreStart(getType(), isFileLocal);
    }

    public void PlayDelegate_PrefetchFinish() throws RemoteException {
        Logger.log(TAG, "notifyInfo: PlayDelegate_PrefetchFinish: ");
        // Reads the type field directly instead of calling getType, so a subclass overriding
        // getType would not change this call.
        playDelegate.onPrefetchFinish(type);
    }

    public void PlayDelegate_RealStart(long customize) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_RealStart: " + customize + ",playDelegate:"
                + playDelegate);
        playDelegate.onRealStart(getType(), customize);
    }

    public void PlayDelegate_Seek(int positionInSecond) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_Seek: " + positionInSecond);
        playDelegate.onSeek(getType(), positionInSecond);
    }

    public void PlayDelegate_SetMute(boolean mute) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_SetMute: " + mute);
        // Mute and volume are forwarded without the type argument, unlike the other callbacks.
        playDelegate.onSetMute(mute);
    }

    public void PlayDelegate_SetVolume(int volume) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_SetVolume: " + volume);
        playDelegate.onSetVolume(volume);
    }

    public void PlayDelegate_Stop(boolean playEnd, String playPath) throws RemoteException {
        Logger.log(TAG, "PlayDelegate_Stop: " + playEnd + " savePath: " + playPath);
        playDelegate.onStop(getType(), playEnd, playPath);
    }

    public void PlayDelegate_WaitForBuffering() throws RemoteException {
        Logger.log(TAG, "PlayDelegate_WaitForBuffering");
        playDelegate.onWaitForBuffering(getType());
    }

    public void PlayDelegate_WaitForBufferingFinish() throws RemoteException {
        Logger.log(TAG, "PlayDelegate_WaitForBufferingFinish");
        playDelegate.onWaitForBufferingFinish(getType());
    }

    public void PlayDelegate_onFFTDataReceive(final double[] fft, final double[] pcm) throws RemoteException {
        // The fft and pcm arrays are passed on as the same references, so changes the listener
        // makes to them are seen by the caller.
        playDelegate.onFFTDataReceive(getType(), fft, pcm);
    }

    public int getType() {
        return type;
    }

    public void notifyInfo(int what, int extra) throws RemoteException {
        Logger.log(TAG, "notifyInfo: what: "+what+" extra: "+extra);
        playDelegate.onInfo(getType(), what, extra);
    }

    public void notifySecondBufferEnd() throws RemoteException {
        Logger.log(TAG, "notifySecondBufferEnd ");
        playDelegate.onSecondBufferEnd(getType());
    }

    public void notifySecondBufferStart() throws RemoteException {
        Logger.log(TAG, "notifySecondBufferStart");
        playDelegate.onSecondBufferStart(getType());
    }

    public void setPlayDelegate(PlayDelegateListener delegate) {
        Logger.log(TAG, "ContentPlayDelegate setDelegate:" + delegate);
        // Replaces any earlier listener; only callbacks made after this assignment reach the new
        // one.
        this.playDelegate = delegate;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The listener stays null here until setPlayDelegate is called; the type can still be changed
     * later through setType.
     */
    public ContentPlayDelegate(int paramsType) {
        this.type = paramsType;
    }

}
