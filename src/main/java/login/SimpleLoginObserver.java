package login;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A LoginObserver that ignores everything until a subclass overrides it.
 */
public class SimpleLoginObserver implements LoginObserver {

    @Override
    public void onLoginJson(@NonNull JSONObject json, boolean isRegister) {
    }
}
