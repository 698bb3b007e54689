/*
 * Declares the contract of the play service: one setter for the listener of player events, then
 * transport commands, status and position reads, and per-player audio and effect settings, all
 * keyed by the player type. The nested Stub is the base an implementation extends. It registers
 * itself under its descriptor, and asInterface finds that same object again through
 * queryLocalInterface, so a caller holding the service's binder gets the implementation back with
 * no transaction code in between.
 */
package cn.zenrevik.service.remote;

import android.media.AudioAttributes;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.effect.IEffectBean;
import delegate.PlayDelegateListener;

/**
 * The play service's interface. Each call names the player type it is for (1 songs, 5 stations).
 * The service runs in the app's own process, so a Stub is called directly, without marshalling.
 */
public interface AIDLPlayContentInterface extends IInterface {
    void setDelegate(PlayDelegateListener delegate) throws RemoteException;

    void play(int type, PlayContent content) throws RemoteException;

    void prefetch(int type, PlayContent content) throws RemoteException;

    void cancelPrefetch(int type) throws RemoteException;

    void pause(int type) throws RemoteException;

    void resume(int type) throws RemoteException;

    void stop(int type) throws RemoteException;

    void seek(int type, int position) throws RemoteException;

    int getStatus(int type) throws RemoteException;

    int getCurrentPos(int type) throws RemoteException;

    int getDuration(int type) throws RemoteException;

    int getBufferPos(int type) throws RemoteException;

    int getAudioSessionId(int type) throws RemoteException;

    int getStartTime(int type) throws RemoteException;

    int getStopTime(int type) throws RemoteException;

    float getPlayTraffic(int type) throws RemoteException;

    ContentPlayInfo getPlayLogInfo(int type) throws RemoteException;

    boolean isMute(int type) throws RemoteException;

    void setMute(int type, boolean mute) throws RemoteException;

    void setAppId(int type, String appId, String version, String sign) throws RemoteException;

    void setAudioAttributes(int type, AudioAttributes attributes) throws RemoteException;

    void setCarEffect(int type, int effect) throws RemoteException;

    int setEffect(int type, IEffectBean effect) throws RemoteException;

    void setFFTDataEnable(int type, boolean enable) throws RemoteException;

    void setPauseFailed(int type, boolean failed) throws RemoteException;

    void setPlayerVolumeRate(int type, float rate) throws RemoteException;

    void setRubberBandPitch(int type, int pitch) throws RemoteException;

    void setSpeed(int type, float speed) throws RemoteException;

    void setSpeedAndPitch(int type, float speed, float pitch) throws RemoteException;

    void setVocalAccompMixWeight(int type, float vocal, float accompaniment) throws RemoteException;

    void setSuperSound(int type, int mode, int value) throws RemoteException;

    void openUltimateSound(int type) throws RemoteException;

    void closeUltimateSound(int type) throws RemoteException;

    /**
     * Being both a Binder and the interface, one object is handed out as the service binder and
     * called as the interface.
     */
    abstract class Stub extends Binder implements AIDLPlayContentInterface {
        private static final String DESCRIPTOR = "cn.zenrevik.service.remote.AIDLPlayContentInterface";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface on this
            // binder return it; without it asInterface would always give null.
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder of this process, or null. */
        public static AIDLPlayContentInterface asInterface(IBinder binder) {
            // A null binder gives null too, so callers test one result for both a missing and a
            // foreign binder.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder registered in this process
            // under this exact descriptor; a binder from elsewhere gives null here, since no proxy
            // is built.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AIDLPlayContentInterface ? (AIDLPlayContentInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so asBinder hands back this very object.
            return this;
        }
    }
}
