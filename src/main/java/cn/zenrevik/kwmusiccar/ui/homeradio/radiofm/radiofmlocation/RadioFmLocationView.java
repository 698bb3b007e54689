/*
 * Callback the location fragment implements to receive the filtered, non-empty location list.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlocation;

import cn.zenrevik.base.bean.fm.Location;

import java.util.List;

import mvp.BaseView;

interface RadioFmLocationView extends BaseView {

    void onSuccess(List<Location> list);
}
