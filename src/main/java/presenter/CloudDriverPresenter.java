/*
 * Requests the first 100 entries of the cloud drive, parses the data object into a PlayQueueState
 * and passes it to the view. At most one request is kept: pending holds it from sending until its
 * callback or detachView clears it. A refresh cancels the pending request and starts again.
 */
package presenter;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model2.RequestResult;
import app.playback.state.PlayQueueState;
import cn.zenrevik.base.http.ServerCall;
import contract.CloudDriverView;
import parser.JsonBeans;
import parser.MusicExtraParser;
import parser.ParserFactory;
import task.Cancelable;

/**
 * Loads the user's cloud drive: GET /api/cloudDrive answers with the songs ("queue"), their count
 * ("index"), the used and total bytes ("durationMs", "positionMs") and, for an empty drive, a text
 * ("title") and an image address ("artist").
 */
public class CloudDriverPresenter extends BasePresenter2<CloudDriverView> {
    private static final int PAGE_SIZE = 100;

    private Cancelable pending;

    static {
        // Runs once, when the class is first loaded, before any request this class makes.
        MusicExtraParser.install();
    }

    public void loadData(boolean refresh) {
        // Without refresh, a call made while a request is pending is ignored; with refresh, the
        // pending one is cancelled and replaced.
        if (pending != null) {
            if (!refresh) {
                return;
            }
            pending.cancel();
        }
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("pn", 0);
        query.put("rn", PAGE_SIZE);
        pending = ServerCall.get("/api/cloudDrive", query,
                ParserFactory.forData(data -> JsonBeans.fill(PlayQueueState.class, (JSONObject) data)),
                (RequestResult<PlayQueueState> result) -> {
                    pending = null;
                    CloudDriverView view = getView();
                    if (view == null) {
                        return;
                    }
                    // Only code 0 counts as success here; any other code shows the server error.
                    if (result.getCode() == 0) {
                        view.showPlayQueueState(result.getData());
                    } else {
                        view.showServerError();
                    }
                });
    }

    @Override
    public void detachView() {
        // The pending request is cancelled and forgotten before the view is detached, so a later
        // loadData starts fresh.
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        super.detachView();
    }
}
