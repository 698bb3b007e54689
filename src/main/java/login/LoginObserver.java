package login;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import app.listener.BaseListener;

/**
 * Hears a login that a login page completed, as the page's JSON result (uid, sid and user).
 */
public interface LoginObserver extends BaseListener {

    void onLoginJson(@NonNull JSONObject json, boolean isRegister);
}
