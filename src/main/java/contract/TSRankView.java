package contract;

import java.util.List;

import cn.zenrevik.bean.TSTagInfo;
import mvp.BaseView;

/**
 * The book rank lists: their tags.
 */
public interface TSRankView extends BaseView {

    void onSuccess(List<TSTagInfo> tagInfos);

    void onLoadError(int code);
}
