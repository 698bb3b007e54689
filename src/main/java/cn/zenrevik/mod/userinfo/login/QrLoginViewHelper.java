/*
 * Drives one QR login at a time: refresh asks the api for a ticket, loads the QR image for its url
 * into the view, then polls checkTicket through the main-thread handler until the ticket is
 * confirmed or expired. A run counter ties every callback to the run that started it; refresh,
 * release and both final states raise it, so late answers from older runs return without effect.
 * refresh cancels the pending request and every posted poll before it starts.
 */
package cn.zenrevik.mod.userinfo.login;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.json.JSONObject;

import cn.zenrevik.base.util.LoginJsonUtils;
import qrcode.QrCodeLoader;
import task.Cancelable;
import y8.QrLoginApi;

/**
 * Shows a QR login code in an image view and polls its state every two seconds until it is
 * confirmed (then the login is taken), expires, or the helper is released. The callback hears the
 * states: 1 loading, 2 shown, 3 failed, 4 expired, 10 logged in.
 */
public class QrLoginViewHelper {

    public static final int LOADING = 1;
    public static final int SHOWN = 2;
    public static final int FAILED = 3;
    public static final int EXPIRED = 4;
    public static final int LOGGED_IN = 10;

    private static final long POLL_MS = 2000L;

    public interface StateCallback {
        void onState(int state);
    }

    private final QrLoginApi api;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StateCallback callback;
    /**
     * Holds the latest api call, either the ticket request or the current check, so stop can
     * cancel it.
     */
    private Cancelable request;
    private String ticket;
    /** Each show or refresh starts a new run; answers of older runs are dropped. */
    private int run;

    public QrLoginViewHelper(QrLoginApi api) {
        this.api = api;
    }

    public void show(ImageView imageView, StateCallback callback) {
        this.callback = callback;
        refresh(imageView);
    }

    public void refresh(final ImageView imageView) {
        stop();
        final int current = ++run;
        notifyState(LOADING);
        request = api.requestTicket(result -> {
            if (current != run) {
                return;
            }
            JSONObject data = result.isOk() ? result.getData() : null;
            // A failed call, missing data and an empty ticket all end as FAILED, and no poll is
            // started.
            if (data == null || data.optString("ticket").isEmpty()) {
                notifyState(FAILED);
                return;
            }
            ticket = data.optString("ticket");
            QrCodeLoader.load(data.optString("url"), qrCode -> {
                if (current != run) {
                    return;
                }
                if (qrCode == null || qrCode.getBitmap() == null || imageView == null) {
                    notifyState(FAILED);
                    return;
                }
                imageView.setImageBitmap(qrCode.getBitmap());
                notifyState(SHOWN);
                poll(current);
            });
        });
    }

    private void poll(final int current) {
        handler.postDelayed(() -> {
            if (current != run) {
                return;
            }
            request = api.checkTicket(ticket, result -> onTicketState(current, result.isOk() ? result.getData() : null));
        }, POLL_MS);
    }

    private void onTicketState(int current, JSONObject data) {
        if (current != run) {
            return;
        }
        // Null data from a failed check counts as waiting, so a network error keeps polling rather
        // than ending the run.
        int state = data == null ? QrLoginApi.STATE_WAITING : data.optInt("state");
        if (state == QrLoginApi.STATE_CONFIRMED) {
            // Raising run before the login is handled makes any check still in flight for this run
            // return without effect.
            run++;
            LoginJsonUtils.handle(data);
            notifyState(LOGGED_IN);
        } else if (state == QrLoginApi.STATE_EXPIRED) {
            run++;
            notifyState(EXPIRED);
        } else {
            poll(current);
        }
    }

    private void notifyState(int state) {
        if (callback != null) {
            callback.onState(state);
        }
    }

    /**
     * Passing null drops every pending poll on this handler; run is not changed here, so refresh
     * raises it itself.
     */
    private void stop() {
        handler.removeCallbacksAndMessages(null);
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public void release() {
        // Raising run first makes answers already in flight drop out, and the cleared callback
        // hears nothing more.
        run++;
        stop();
        callback = null;
    }
}
