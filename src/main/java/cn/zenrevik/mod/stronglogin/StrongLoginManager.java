package cn.zenrevik.mod.stronglogin;

import java.util.List;

import api.AccountApi;
import app.callback.ObjectCallback;
import loginconfig.CallbackPayload;
import model.StrongLoginConfig;
import userinfo.UserInfoHelper;

/**
 * Decides when a login is asked before listening goes on ("strong login"). The server's configs
 * are applied to the play strategy, whose state gives the prompt decision; the prompt is shown at
 * most once per run, and while a login is required and the user is not logged in, playback is
 * blocked.
 */
public final class StrongLoginManager {

    private static volatile StrongLoginManager instance;

    private final StrongLoginPlayer player = new StrongLoginPlayer();
    private final StrongLoginResultHandler resultHandler = new StrongLoginResultHandler();

    private StrongLoginManager() {
    }

    public static StrongLoginManager getInstance() {
        if (instance == null) {
            synchronized (StrongLoginManager.class) {
                if (instance == null) {
                    instance = new StrongLoginManager();
                }
            }
        }
        return instance;
    }

    public static void setLoginInProgress(boolean inProgress) {
        LoginGate.setDoing(inProgress);
    }

    /**
     * Fetches the configs, applies them and answers with the prompt decision; onToggle(true) when
     * the configs could not be fetched.
     */
    public void requestStrongLogin(ObjectCallback callback) {
        AccountApi.fetchStrongLoginConfigs(result -> {
            List<StrongLoginConfig> configs = result.isOk() ? result.getData() : null;
            if (configs == null) {
                if (callback != null) {
                    callback.onToggle(true);
                }
                return;
            }
            for (StrongLoginConfig config : configs) {
                if (config.type == player.getType()) {
                    config.fromServer = true;
                    player.applyConfig(config);
                }
            }
            if (callback != null) {
                callback.onObject(queryStrategy(false));
            }
        });
    }

    /**
     * @param canPlay whether a play may still be used up instead of asking for a login
     */
    public CallbackPayload queryStrategy(boolean canPlay) {
        if (LoginGate.getInstance().shown) {
            CallbackPayload none = new CallbackPayload();
            none.setSuccess(false);
            return none;
        }
        resultHandler.configA = player.getPlayState(canPlay);
        return resultHandler.onTouch();
    }

    /** The last decision, or a new one when there is none. */
    public CallbackPayload getStrategy() {
        CallbackPayload last = LoginGate.getInstance().result;
        return last != null ? last : queryStrategy(false);
    }

    public void markStrategyShown() {
        LoginGate.getInstance().shown = true;
    }

    public boolean isBlocking(boolean canPlay) {
        return !UserInfoHelper.isLoggedIn() && player.getPlayState(canPlay).isNeedLogin();
    }
}
