/*
 * Callback the sublist fragment implements to receive a non-empty FM item list.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmsublist;

import cn.zenrevik.base.bean.fm.FMContent;

import java.util.List;

import mvp.BaseView;

interface RadioFmSublistView extends BaseView {

    void onSuccess(List<FMContent> list);
}
