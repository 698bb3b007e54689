/*
 * Contract for loading tip data through a callback, checking readiness, adding tip items, and
 * resetting or releasing.
 */
package torrolia.tip;

import app.playback.state.TipInfo;
import callback.ResultCallback;
import torrolia.tip.TorroLiaTip.TipItem;

public interface TipPresenter {

    void load(ResultCallback<TipInfo> callback);

    void release();

    void reset();

    boolean isReady();

    int addItem(TipItem item);
}
