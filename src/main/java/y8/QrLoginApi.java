package y8;

import org.json.JSONObject;

import api.AccountApi;
import callback.ResultCallback;
import task.Cancelable;

/**
 * The QR login calls of the account service: a new ticket with its QR code image, and the state
 * of a ticket.
 */
public class QrLoginApi {

    public static final int STATE_WAITING = 0;
    public static final int STATE_SCANNED = 1;
    public static final int STATE_CONFIRMED = 2;
    public static final int STATE_EXPIRED = 3;

    public Cancelable requestTicket(ResultCallback<JSONObject> callback) {
        return AccountApi.requestQrTicket(callback);
    }

    public Cancelable checkTicket(String ticket, ResultCallback<JSONObject> callback) {
        return AccountApi.checkQrTicket(ticket, callback);
    }
}
