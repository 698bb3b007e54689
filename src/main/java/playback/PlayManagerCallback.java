/*
 * Forwards play notifications to a ContentPlayDelegate and does nothing when the delegate is null.
 */
package playback;

import android.os.RemoteException;

import logging.Logger;

import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.service.remote.ContentPlayDelegate;

public class PlayManagerCallback implements PlayCallback {

    private ContentPlayDelegate delegate;

    public PlayManagerCallback(ContentPlayDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setMute2(boolean isMute) {
        // A remote failure here is dropped without logging.
        if (delegate != null) {
            try {
                delegate.PlayDelegate_SetMute(isMute);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void notifyFailed(int errorCode, ErrorExtraInfo info) {
        // The failure is forwarded with its extra info; a RemoteException is dropped.
        if (delegate != null) {
            try {
                delegate.PlayDelegate_Failed(errorCode, info);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void notifyPreStart(boolean result) {
        // Unlike the other notifications, a remote failure here is logged.
        if (this.delegate != null) {
            try {
                this.delegate.PlayDelegate_PreStart(result);
            } catch (RemoteException e) {
                Logger.info("BasePlayManagerCallback", "notifyPreStart fail:" + e);
            }
        }
    }

    @Override
    public void setVolume2(int newVol) {
        if (delegate != null) {
            try {
                delegate.PlayDelegate_SetVolume(newVol);
            } catch (RemoteException ignored) {
            }
        }
    }
}
