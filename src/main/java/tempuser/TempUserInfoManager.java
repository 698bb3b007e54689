package tempuser;

import android.text.TextUtils;

import api.MusicApi;
import app.model2.TempUserInfo;
import cn.zenrevik.base.bean.UserInfo;
import device.Q36Util;

/**
 * The temporary user of this device, fetched from the server when a page asks for it.
 */
public final class TempUserInfoManager {

    public interface Listener {
        void onSuccess(String callbackName);

        void onFail(String callbackName);
    }

    private static final TempUserInfoManager INSTANCE = new TempUserInfoManager();

    private volatile UserInfo temporaryUser;

    private TempUserInfoManager() {
    }

    public static TempUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** The temporary user (uid and session), or null before one was fetched. */
    public UserInfo getTemporaryUser() {
        return temporaryUser;
    }

    /** Forgets the temporary user; the next page that needs one fetches it again. */
    public void clear() {
        temporaryUser = null;
    }

    public void fetch(final Listener listener, final String callbackName) {
        MusicApi.fetchTempUser(Q36Util.getQ36(), result -> {
            TempUserInfo info = result.isOk() ? result.getData() : null;
            int uid = 0;
            if (info != null) {
                try {
                    uid = Integer.parseInt(info.getUid());
                } catch (NumberFormatException e) {
                    uid = 0;
                }
            }
            if (uid <= 0 || TextUtils.isEmpty(info.getToken())) {
                if (listener != null) {
                    listener.onFail(callbackName);
                }
                return;
            }
            UserInfo user = new UserInfo();
            user.setUid(uid);
            user.setSid(info.getToken());
            user.setNickName(info.getNickname());
            temporaryUser = user;
            if (listener != null) {
                listener.onSuccess(callbackName);
            }
        });
    }
}
