package contract;

import java.util.List;

import app.data.AdInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import mvp.BaseView;

/**
 * The billboards page with its banner ads.
 */
public interface BillBoardView extends BaseView {

    void onSuccess(List<BillboardInfoV2> billboards);

    /**
     * @param loadStatus 2 no network, 3 empty, anything else a server error
     */
    void onStateChanged(int loadStatus);

    void onAdsReceived(List<AdInfo> adInfoList);

    void onAdsEmpty();

    void onRetryClick();
}
