/*
 * Forwards each player operation to a remote AIDL play-content interface on behalf of one
 * delegate. attach stores the interface and the id, and every public method reads both and passes
 * its arguments through unchanged, returning the remote result as is. These two fields are the
 * only state kept, so calling attach again redirects every later call to the new interface and id.
 */
package remote;

import android.media.AudioAttributes;
import android.os.RemoteException;

import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.remote.AIDLPlayContentInterface;

/**
 * The remote player as one play proxy sees it: every call goes to the remote play-content
 * interface it is attached to, tagged with the proxy's delegate id so the remote side routes it.
 * Calls before {@link #attach} fail with RemoteException.
 */
public class RemotePlayService {
    /**
     * The interface every call goes to; it is null until attach and is replaced by each later
     * attach.
     */
    private AIDLPlayContentInterface remote;
    /**
     * Sent as the first argument of every remote call; it stays 0 until attach sets it.
     */
    private int delegateId;

    /**
     * May be called again to point the proxy at another interface or id; passing null for remote
     * makes later calls fail as they did before attach.
     */
    public void attach(AIDLPlayContentInterface remote, int delegateId) {
        this.remote = remote;
        this.delegateId = delegateId;
    }

    /**
     * Reads the field once into a local, so the null check and the returned reference are the same
     * value even if attach runs in between.
     */
    private AIDLPlayContentInterface remote() throws RemoteException {
        AIDLPlayContentInterface r = remote;
        if (r == null) {
            throw new RemoteException("remote play service not attached");
        }
        return r;
    }

    public void seek(int position) throws RemoteException {
        remote().seek(delegateId, position);
    }

    public void setAppId(String appId, String version, String appSign) throws RemoteException {
        remote().setAppId(delegateId, appId, version, appSign);
    }

    public void setAudioAttributes(AudioAttributes attributes) throws RemoteException {
        remote().setAudioAttributes(delegateId, attributes);
    }

    public void setCarEffect(int effect) throws RemoteException {
        remote().setCarEffect(delegateId, effect);
    }

    /**
     * Returns whatever int the remote side gives for the effect, unchanged.
     */
    public int setEffect(IEffectBean effect) throws RemoteException {
        return remote().setEffect(delegateId, effect);
    }

    public void setFFTDataEnable(boolean enable) throws RemoteException {
        remote().setFFTDataEnable(delegateId, enable);
    }

    public void setMute(boolean mute) throws RemoteException {
        remote().setMute(delegateId, mute);
    }

    public void setPauseFailed(boolean failed) throws RemoteException {
        remote().setPauseFailed(delegateId, failed);
    }

    public void setPlayerVolumeRate(float rate) throws RemoteException {
        remote().setPlayerVolumeRate(delegateId, rate);
    }

    public void setRubberBandPitch(int pitch) throws RemoteException {
        remote().setRubberBandPitch(delegateId, pitch);
    }

    public void setSpeed(float speed) throws RemoteException {
        remote().setSpeed(delegateId, speed);
    }

    public void setSuperSound(int mode, int value) throws RemoteException {
        remote().setSuperSound(delegateId, mode, value);
    }

    /**
     * Sends both values in one remote call, so the remote player receives them together rather
     * than through two separate calls.
     */
    public void setSpeedAndPitch(float speed, float pitch) throws RemoteException {
        remote().setSpeedAndPitch(delegateId, speed, pitch);
    }

    public void setVocalAccompMixWeight(float vocal, float accompaniment) throws RemoteException {
        remote().setVocalAccompMixWeight(delegateId, vocal, accompaniment);
    }

    public void stop() throws RemoteException {
        remote().stop(delegateId);
    }

    public void cancelPrefetch() throws RemoteException {
        remote().cancelPrefetch(delegateId);
    }

    public void closeUltimateSound() throws RemoteException {
        remote().closeUltimateSound(delegateId);
    }

    public void openUltimateSound() throws RemoteException {
        remote().openUltimateSound(delegateId);
    }

    /**
     * Each getter returns the remote value as is; a RemoteException from the binder, or from
     * remote() before attach, reaches the caller.
     */
    public int getAudioSessionId() throws RemoteException {
        return remote().getAudioSessionId(delegateId);
    }

    public int getBufferPos() throws RemoteException {
        return remote().getBufferPos(delegateId);
    }

    public int getCurrentPos() throws RemoteException {
        return remote().getCurrentPos(delegateId);
    }

    public int getDuration() throws RemoteException {
        return remote().getDuration(delegateId);
    }

    public int getStatus() throws RemoteException {
        return remote().getStatus(delegateId);
    }

    public ContentPlayInfo getPlayLogInfo() throws RemoteException {
        return remote().getPlayLogInfo(delegateId);
    }

    /** The data this proxy's player streamed; a failed call reaches the caller unchecked. */
    public float getPlayTraffic() {
        try {
            // This includes the case before attach, where the IllegalStateException's cause is the
            // RemoteException thrown by remote().
            return remote().getPlayTraffic(delegateId);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getStartTime() throws RemoteException {
        return remote().getStartTime(delegateId);
    }

    public int getStopTime() throws RemoteException {
        return remote().getStopTime(delegateId);
    }

    public boolean isMute() throws RemoteException {
        return remote().isMute(delegateId);
    }

    public void pause() throws RemoteException {
        remote().pause(delegateId);
    }

    public void play(PlayContent content) throws RemoteException {
        remote().play(delegateId, content);
    }

    public void prefetch(PlayContent content) throws RemoteException {
        remote().prefetch(delegateId, content);
    }

    public void resume() throws RemoteException {
        remote().resume(delegateId);
    }
}
