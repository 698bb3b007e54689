/*
 * Contract through which RadioPresenter hands a non-empty radio list to its view.
 */
package radio;

import cn.zenrevik.base.bean.quku.RadioInfo;

import java.util.List;

import mvp.BaseView;

public interface RadioView extends BaseView {
    void onSuccess(List<RadioInfo> items);
}
