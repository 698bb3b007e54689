package contract;

import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.SoundSceneInfo;
import mvp.BaseView;

/**
 * The list of relaxing sound scenes. Load states (onLoadStateChanged): 2 empty, 3 failed, any
 * other value no network.
 */
public interface RelaxView extends BaseView {

    void onLoadStart();

    void onSceneListLoaded(RequestResult<KwList<SoundSceneInfo>> data);
}
