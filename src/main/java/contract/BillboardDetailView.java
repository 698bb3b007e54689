package contract;

import cn.zenrevik.base.bean.quku.BillboardInfo;
import mvp.BaseView;

/**
 * The header of a billboard's page.
 */
public interface BillboardDetailView extends BaseView {

    void showBillboardInfo(BillboardInfo billboardInfo);

    /**
     * @param loadStatus 2 no network, 3 empty, anything else a server error
     */
    void onStateChanged(int loadStatus);

    /** The user asked to load the failed page again. */
    default void onRetry() {
    }
}
