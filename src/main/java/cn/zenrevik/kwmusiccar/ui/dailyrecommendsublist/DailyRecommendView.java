/*
 * Lists the calls a daily recommendation screen takes from DailyRecommendListPresenter, apart from
 * those of the base view.
 */
package cn.zenrevik.kwmusiccar.ui.dailyrecommendsublist;

import mvp.BaseView;

import cn.zenrevik.base.bean.Music;

import app.quarania.QuaraNiaInfo;

import java.util.List;

interface DailyRecommendView extends BaseView {

    /**
     * 展示每日推荐歌曲列表
     */
    void showDailyRecommend(QuaraNiaInfo quaraNiaInfo, List<Music> musicList);

    /**
     * The presenter calls this just after showDailyRecommend, and only when a single load has been
     * started.
     */
    void onFirstLoad();

}
