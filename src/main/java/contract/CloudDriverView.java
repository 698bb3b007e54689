package contract;

import app.playback.state.PlayQueueState;
import mvp.MvpView;

/**
 * The cloud drive screen as its presenter drives it.
 */
public interface CloudDriverView extends MvpView {
    void showLoading();

    void showServerError();

    /** The drive's songs and capacity; null when there is nothing to show. */
    void showPlayQueueState(PlayQueueState playQueueState);

    void onPageIndexChanged(int index);
}
