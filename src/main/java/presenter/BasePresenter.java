package presenter;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.mod.quku.QukuRequestState;

import mvp.BaseView;

import task.Cancelable;

/**
 * Base of the screens' presenters: shows loading and load states on a BaseView, maps request
 * codes to the states that views show, and cancels its requests when the view goes away.
 */
public class BasePresenter<V> extends BasePresenter2<V> {

    /** Load states: empty, no network, logged out, server error. */
    public static final int STATE_EMPTY = 3;
    public static final int STATE_NETWORK = 2;
    public static final int STATE_LOGOUT = 6;
    public static final int STATE_SERVER = 1;

    private final List<Cancelable> requests = new ArrayList<>();

    /**
     * Connection failures (1000 no network, 2000/2001 HTTP failure) become 2, 3006 (not logged in)
     * becomes 6, the states 2, 3 and 6 stay, and any other code is a server error.
     */
    public static int mapErrorCode(int code) {
        switch (code) {
            case 1000:
            case 2000:
            case 2001:
            case STATE_NETWORK:
                return STATE_NETWORK;
            case 3006:
            case STATE_LOGOUT:
                return STATE_LOGOUT;
            case STATE_EMPTY:
                return STATE_EMPTY;
            default:
                return STATE_SERVER;
        }
    }

    public static int toErrorCode(int code) {
        return mapErrorCode(code);
    }

    public static int toErrorType(int code) {
        return mapErrorCode(code);
    }

    public static int toLoadState(int code) {
        return mapErrorCode(code);
    }

    public static int errorMessageOf(int code) {
        return mapErrorCode(code);
    }

    public static int mapErrorStatus(int code) {
        return mapErrorCode(code);
    }

    /**
     * Network unavailable and HTTP errors show as no network, every other failure as a server
     * error.
     */
    public static int mapRequestState(QukuRequestState state) {
        return state == QukuRequestState.NET_UNAVAILABLE || state == QukuRequestState.HTTP_ERROR
                ? STATE_NETWORK : STATE_SERVER;
    }

    public V getMvpView() {
        return getView();
    }

    protected void addRequest(Cancelable request) {
        if (request != null) {
            requests.add(request);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        for (Cancelable request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    public void detach() {
        detachView();
    }

    public void showLoading() {
        V view = getView();
        if (view instanceof BaseView) {
            ((BaseView) view).showLoading();
        }
    }

    /**
     * Shows a failed or empty load; the code is mapped with mapErrorCode first.
     */
    public void showState(int code) {
        V view = getView();
        if (view instanceof BaseView) {
            ((BaseView) view).onLoadStateChanged(mapErrorCode(code));
        }
    }

    public void notifyRequestState(QukuRequestState state) {
        showState(mapRequestState(state));
    }

    public void notifyLoading() {
        showLoading();
    }

    public void onRequestStart() {
        showLoading();
    }

    public void onLoadStart() {
        showLoading();
    }

    public void showError(int code) {
        showState(code);
    }

    public void notifyState(int code) {
        showState(code);
    }

    public void notifyLoadState(int code) {
        showState(code);
    }

    public void notifyError(int code) {
        showState(code);
    }

    public void notifyFailed(int code) {
        showState(code);
    }

    public void onRequestError(int code) {
        showState(code);
    }

    public void onLoadFailed(int code) {
        showState(code);
    }

    public void notifyFailure(QukuRequestState state) {
        notifyRequestState(state);
    }

    public void handleRequestState(QukuRequestState state) {
        notifyRequestState(state);
    }
}
