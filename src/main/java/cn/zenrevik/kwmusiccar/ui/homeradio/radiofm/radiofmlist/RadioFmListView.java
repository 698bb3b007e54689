/*
 * Contract the list presenter uses to hand a nonempty FM list to its view.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlist;

import cn.zenrevik.base.bean.fm.FMContent;

import java.util.List;

import mvp.BaseView;

interface RadioFmListView extends BaseView {
    void onSuccess(List<FMContent> list);
}
