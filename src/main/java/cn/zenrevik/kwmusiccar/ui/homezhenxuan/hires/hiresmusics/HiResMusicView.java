/*
 * Lets the presenter tell the fragment that its loaded track list is ready to display.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresmusics;

import mvp.BaseView;

interface HiResMusicView extends BaseView {
    /**
     * 数据加载完成通知
     */
    void onSuccess();
}
