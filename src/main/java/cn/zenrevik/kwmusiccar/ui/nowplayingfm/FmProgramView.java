package cn.zenrevik.kwmusiccar.ui.nowplayingfm;

import java.util.List;

import cn.zenrevik.base.bean.fm.FmProgramData.FmProgram;

import mvp.BaseView;

interface FmProgramView extends BaseView {

    /**
     * position is -1 when no program covers the current time.
     */
    void showPrograms(List<FmProgram> programList, int position);
}
