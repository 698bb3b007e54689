/*
 * Tests BasePresenter's mapping from request codes to view load states, and its view handling.
 * States reach only an attached view, and detaching cancels the requests it holds.
 */
package presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mvp.BaseView;

public class BasePresenterTest {

    /**
     * Records the last state and whether loading was shown. A state of -1 means no state has
     * arrived yet.
     */
    private static class StateView implements BaseView {
        int state = -1;
        boolean loading;

        @Override
        public void showLoading() {
            loading = true;
        }

        @Override
        public void onLoadStateChanged(int state) {
            this.state = state;
        }
    }

    @Test
    public void requestCodesMapToViewStates() {
        // 1000, 2000 and 2001 all map to 2. 3006 (the refusal code in ParserFactoryTest) maps to
        // 6, 3 stays 3, and 3102 (the code for an unreadable body) maps to 1.
        assertEquals(2, BasePresenter.mapErrorCode(1000));
        assertEquals(2, BasePresenter.mapErrorCode(2000));
        assertEquals(2, BasePresenter.mapErrorCode(2001));
        assertEquals(6, BasePresenter.mapErrorCode(3006));
        assertEquals(3, BasePresenter.mapErrorCode(3));
        assertEquals(1, BasePresenter.mapErrorCode(3102));
    }

    @Test
    public void statesReachTheAttachedViewOnlyAndRequestsEndWithIt() {
        BasePresenter<StateView> presenter = new BasePresenter<>();
        StateView view = new StateView();
        presenter.attachView(view);
        presenter.notifyLoading();
        // showError(1000) reaches the view as state 2, the mapping asserted above.
        presenter.showError(1000);
        assertTrue(view.loading);
        assertEquals(2, view.state);

        boolean[] cancelled = {false};
        presenter.addRequest(() -> cancelled[0] = true);
        presenter.detachView();
        // After detachView, state 3 does not reach the view, which keeps 2, and the held request
        // has been cancelled.
        presenter.notifyState(3);
        assertTrue(cancelled[0]);
        assertEquals(2, view.state);
    }
}
