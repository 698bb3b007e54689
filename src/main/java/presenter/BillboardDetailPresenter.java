/*
 * Fetches one billboard's full record by its id and shows it, or moves the view to an empty or
 * error state.
 */
package presenter;

import java.util.List;

import api.MusicApi;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import contract.BillboardDetailView;

/**
 * Loads the full details of a billboard known by its id.
 */
public class BillboardDetailPresenter extends BasePresenter<BillboardDetailView> {

    public void loadInfo(BillboardInfo billboard) {
        // A missing billboard or an id of 0 or less goes straight to the empty state, and no
        // request is sent.
        if (billboard == null || billboard.getId() <= 0) {
            if (getView() != null) {
                getView().onStateChanged(STATE_EMPTY);
            }
            return;
        }
        addRequest(MusicApi.fetchBillboardsByIds(new long[]{billboard.getId()}, result -> {
            BillboardDetailView view = getView();
            if (view == null) {
                return;
            }
            List<BillboardInfo> billboards = result.getData();
            if (!result.isOk()) {
                view.onStateChanged(mapErrorCode(result.getCode()));
            } else if (billboards == null || billboards.isEmpty()) {
                view.onStateChanged(STATE_EMPTY);
            } else {
                // Only one id was asked for, so only the first returned entry is shown.
                view.showBillboardInfo(billboards.get(0));
            }
        }));
    }
}
