package player;

import app.listener.BaseListener;

/**
 * Told about the partner (car maker member) type of the account, posted under the play control
 * key: the request started, then the type or a negative code with a message.
 */
public interface IObserver_Playcontrol extends BaseListener {
    void onPartnerTypeRequesting();

    void onPartnerTypeChanged(int partnerType, String message);
}
