/*
 * Mutable holder for a stage card's paging numbers, texts, visibility and display result, with
 * page, count and total at -1 and result at FAILED until set.
 */
package app.stage

import cn.zenrevik.base.bean.operation.ShowStageInfoResult

/**
 * 舞台信息
 */
class StageInfo {
    var page = -1
    var count = -1
    var total = -1
    /** 舞台小卡标题*/
    var title: String? = null
    /**舞台小卡副标题 */
    var subtitle: String? = null
    /** 舞台小卡描述*/
    var description: String? = null
    var footer: String? = null

    /** 是否需要显示 */
    var visible = true

    /** 是否展示成功 */
    var result = ShowStageInfoResult.FAILED

    companion object
}
