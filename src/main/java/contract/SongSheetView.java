package contract;

import java.util.List;

import cn.zenrevik.base.bean.quku.SongListInfo;
import mvp.MvpView;

/**
 * A page of the song lists of one song sheet category. Error codes are BasePresenter states
 * (2 no network, 3 nothing found, others server errors).
 */
public interface SongSheetView extends MvpView {
    void onSuccess(List<SongListInfo> songLists);

    void onLoadError(int code);

    void onRefreshComplete();
}
