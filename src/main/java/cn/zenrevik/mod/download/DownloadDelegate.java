/*
 * Adapts the AIDL download callback stub to typed callbacks. DownloadDelegate_Start and
 * DownloadDelegate_Finish receive the data source and error code as raw ints, convert them to
 * DataSrc and ErrorCode values and forward them to the abstract onDownloadStart and
 * onDownloadFinish. Both bridge methods are final, so subclasses implement only the typed hooks
 * and the progress callback, while the result and invalid-sid callbacks do nothing by default.
 */
package cn.zenrevik.mod.download;

import android.os.RemoteException;

import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;

public abstract class DownloadDelegate extends AIDLDownloadDelegate.Stub {

    public enum DataSrc {
        NET, LOCAL_PART, LOCAL_FULL;
    }

    /**
     * Ints are decoded by ordinal, so the order of these constants must match the numbers the
     * sender uses; reordering or inserting a constant changes which error an int maps to.
     */
    public enum ErrorCode {
        SUCCESS,
        ANTISTEALING_FAILED,
        CHECK_TOKEN_FAILED,
        OVERSEAS_NOCOPYRIGHT,
        ANTISTEAL_DISABLEPLAYED,
        CHECK_INVALID_SID,

        NO_NET,
        NET_ERROR,
        IO_ERROR,
        NO_SDCARD,

        NOSPACE,
        LIMIT_SPACE,
        ONLYWIFI,

        FILE_IO_ERROR,
        OTHERS
    }

    public abstract void onDownloadStart(int taskid, int source, String srcUrl, String desPath, int downloadType,
                                    int windSlop, int sslop, DataSrc nPBDataSrc, long start,
                                    long end);

    public abstract void onDownloadFinish(int taskid, int source, ErrorCode err, String desPath, int bitRateType, ErrorExtraInfo info);

    @Override
    public abstract void DownloadDelegate_Progress(int taskid, int source, int percent, int kbps, float speed);

    @Override
    public void DownloadDelegate_NotifyResult(int i, ErrorExtraInfo info) {

    }

    @Override
    public void AntiStealing_InvalidSid(int oldSid, int newSid) throws RemoteException {

    }

    @Override
    public final void DownloadDelegate_Start(int taskid, int source, String srcUrl, String desPath, int downloadType,
                                       int windSlop, int sslop, int nPBDataSrc, long start, long end) {
        // nPBDataSrc is used as an ordinal: 0 gives NET and 2 gives LOCAL_FULL, and any value
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        onDownloadStart(taskid, source, srcUrl, desPath, downloadType, windSlop, sslop, DownloadDelegate.DataSrc.values()[nPBDataSrc], start, end);
    }

    @Override
    public final void DownloadDelegate_Finish(int taskid, int source, int err, String desPath, int bitrateType,
                                        ErrorExtraInfo info) {
        // err is read the same way, so 0 becomes SUCCESS and a value at or above the number of
        // ErrorCode constants throws.
        onDownloadFinish(taskid, source, ErrorCode.values()[err], desPath, bitrateType, info);
    }
}
