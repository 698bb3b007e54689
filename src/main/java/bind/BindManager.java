/*
 * needBind tells whether a bind is still due, and startBind runs VipBindTask on the network pool
 * for the signed-in user. A success stores the done flag, so needBind is false from then on; a
 * failure leaves it unset, so a later start tries again. Both results are posted to the bind
 * observers.
 */
package bind;

import android.text.TextUtils;

import app.model2.BindResult;
import app.player.PlaylistListener;
import app.vip.VipBindListener;
import app.vip.VipBindTask;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.thread.KwThreadPool;
import event.EventBus;
import event.EventKeys;
import prefs.PreferenceStore;
import userinfo.UserInfoHelper;

/**
 * Binds the VIP that comes with the car (its bind channel, in the "vip" preferences) to the
 * signed-in user, once per device. The result goes to the bind observers (EventKeys.BIND):
 * onPlaylistLoaded with the result, or onPlaylistRefresh on a failure.
 */
public final class BindManager {

    private static final String SECTION = "vip";
    private static final String KEY_CHANNEL = "bind_channel";
    private static final String KEY_DONE = "bind_done";

    private BindManager() {
    }

    public static boolean needBind() {
        // True only while no bind has succeeded and a channel is stored; an empty stored channel
        // gives false.
        return !PreferenceStore.getBoolean(SECTION, KEY_DONE, false)
                && !TextUtils.isEmpty(PreferenceStore.getString(SECTION, KEY_CHANNEL, ""));
    }

    public static void startBind() {
        UserInfo user = UserInfoHelper.getUserInfo();
        // With no user, or a uid of zero or less, nothing runs and no event is posted.
        if (user == null || user.getUid() <= 0) {
            return;
        }
        // The phone number is sent only for phone logins, where the user name holds it; any other
        // login sends an empty string.
        String phone = UserInfo.LOGIN_TYPE_PHONE.equals(user.getLoginType()) ? user.getUserName() : "";
        KwThreadPool.runJob(KwThreadPool.JobType.NET, new VipBindTask(String.valueOf(user.getUid()), user.getSid(),
                phone, PreferenceStore.getString(SECTION, KEY_CHANNEL, ""), new VipBindListener() {
            @Override
            public void onBindStart() {
            }

            @Override
            public void onBindSuccess(final BindResult result) {
                // Stored before the post, so observers that check needBind already see false.
                PreferenceStore.putBoolean(SECTION, KEY_DONE, true, false);
                EventBus.getInstance().post(EventKeys.BIND, new EventBus.EventCallback<PlaylistListener>() {
                    @Override
                    public void call() {
                        ob.onPlaylistLoaded(result);
                    }
                });
            }

            @Override
            public void onBindFailed() {
                EventBus.getInstance().post(EventKeys.BIND, new EventBus.EventCallback<PlaylistListener>() {
                    @Override
                    public void call() {
                        ob.onPlaylistRefresh();
                    }
                });
            }
        }));
    }
}
