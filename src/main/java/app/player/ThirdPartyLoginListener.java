/*
 * Callback contract with a single method that receives a login type and a result string.
 */
package app.player;

import app.listener.BaseListener;

public interface ThirdPartyLoginListener extends BaseListener {
    void onLoginResult(String type, String result);
}
