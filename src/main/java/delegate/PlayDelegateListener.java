/*
 * Declares player callbacks in the form binder interfaces use: each method declares
 * RemoteException, and Stub is both the Binder and the listener. Stub's constructor calls
 * attachInterface, so a local queryLocalInterface with the same descriptor returns the stub
 * itself.
 */
package delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.zenrevik.bean.ErrorExtraInfo;

/**
 * Player events that the play service sends back to the app. Most carry the player type first,
 * so one listener serves every player. The service runs in the app's own process, so a Stub is
 * called directly, without marshalling.
 */
public interface PlayDelegateListener extends IInterface {
    void onPreStart(int type, boolean isFileLocal) throws RemoteException;

    void onRealStart(int type, long customize) throws RemoteException;

    void onPause(int type) throws RemoteException;

    void onRestart(int type) throws RemoteException;

    void onContinue(int type) throws RemoteException;

    /**
     * playEnd tells a track that ran to its end apart from any other stop, and playPath names the
     * file that was playing.
     */
    void onStop(int type, boolean playEnd, String playPath) throws RemoteException;

    void onFailed(int type, int errorCode, ErrorExtraInfo errorExtraInfo) throws RemoteException;

    void onSeek(int type, int positionInSecond) throws RemoteException;

    void onPlayProgress(int type, int curPos, int totalTime, int timePlayed) throws RemoteException;

    void onWaitForBuffering(int type) throws RemoteException;

    void onWaitForBufferingFinish(int type) throws RemoteException;

    void onSecondBufferStart(int type) throws RemoteException;

    void onSecondBufferEnd(int type) throws RemoteException;

    void onDownloadFinished(int type, String path) throws RemoteException;

    void onPrefetchFinish(int type) throws RemoteException;

    void onInvalidSid(int type, int action, int failType) throws RemoteException;

    void onInfo(int type, int what, int extra) throws RemoteException;

    void onFFTDataReceive(int type, double[] fft, double[] pcm) throws RemoteException;

    /**
     * Unlike the others, mute and volume take no player type, so they are not tied to a single
     * player.
     */
    void onSetMute(boolean mute) throws RemoteException;

    void onSetVolume(int volume) throws RemoteException;

    abstract class Stub extends Binder implements PlayDelegateListener {
        /**
         * attachInterface stores the stub under this string, and a local lookup finds the stub
         * only with the same string.
         */
        private static final String DESCRIPTOR = "delegate.PlayDelegateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }
    }
}
