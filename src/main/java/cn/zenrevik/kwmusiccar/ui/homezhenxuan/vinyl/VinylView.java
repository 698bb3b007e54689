package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinyl;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;

import java.util.List;

import mvp.BaseView;

/**
 * 发烧黑胶列表的视图接口
 */
interface VinylView extends BaseView {

    /**
     * 当拉取成功时回调
     *
     * @param datas 专辑列表
     */
    void onSuccess(List<VinylAlbumInfo> datas);
}
