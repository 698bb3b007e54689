/*
 * Declares the callbacks a download reports through: start, progress and finish of a task
 * identified by taskid and source, an overall result, and a change of session id. Stub gives an
 * implementation its binder identity; this file offers no asInterface lookup.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.zenrevik.bean.ErrorExtraInfo;

/**
 * Download progress callbacks from the download service to the app. The service runs in the
 * app's own process, so a Stub is called directly, without marshalling.
 */
public interface AIDLDownloadDelegate extends IInterface {

    void DownloadDelegate_Start(int taskid, int source, String srcUrl, String desPath, int downloadType,
                                int windSlop, int sslop, int nPBDataSrc, long start, long end) throws RemoteException;

    void DownloadDelegate_Progress(int taskid, int source, int percent, int kbps, float speed) throws RemoteException;

    void DownloadDelegate_Finish(int taskid, int source, int err, String desPath, int bitrateType,
                                 ErrorExtraInfo info) throws RemoteException;

    void DownloadDelegate_NotifyResult(int result, ErrorExtraInfo info) throws RemoteException;

    void AntiStealing_InvalidSid(int oldSid, int newSid) throws RemoteException;

    abstract class Stub extends Binder implements AIDLDownloadDelegate {
        private static final String DESCRIPTOR = "cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate";

        public Stub() {
            // Registers this object under DESCRIPTOR so a local queryLocalInterface on its binder
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder.
            return this;
        }
    }
}
