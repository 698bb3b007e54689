/*
 * Contract the category presenter uses to hand a nonempty category list to its view.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmcategory;

import java.util.List;

import category.FmCategory;

import mvp.BaseView;

interface RadioFmCategoryView extends BaseView {
    void onSuccess(List<FmCategory> list);
}
