/*
 * Looks up the views of a standard quality row once, at construction, for the adapter to bind.
 * When ResolutionUtils reports type 7, it overrides text sizes: the SQ name and description use
 * the x14 pixel size, the name uses x23 and the tips use x18. The check runs once per holder, so a
 * later resolution change does not affect existing holders.
 */
package app.adapter

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.activity.ResolutionUtils
import baseadapter.BaseListAdapter
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R

class QualityViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {

    val selectIcon: ImageView? = itemView.findViewById(R.id.img_select)
    val vipIcon: ImageView? = itemView.findViewById(R.id.setting_quality_vip)
    val nameText: TextView? = itemView.findViewById(R.id.setting_quality_name)
    val tipsText: TextView? = itemView.findViewById(R.id.setting_quality_tips)
    /**
     * No type is declared for this view, so it is platform-typed; the adapter still accesses it
     * with ?.
     */
    val selectContent = itemView.findViewById<View>(R.id.select_content)
    val sqSwitcher: ImageView? = itemView.findViewById(R.id.sq_switcher)
    val sqLayout: View? = itemView.findViewById(R.id.rl_sq)
    /**
     * The setter is private, so only this class can reassign the view.
     */
    var sqNameText: TextView? = itemView.findViewById(R.id.tv_sq_name)
        private set
    val sqDescText: TextView? = itemView.findViewById(R.id.tv_sq_desc)

    init {
        if (ResolutionUtils.getCurrentResolutionType() == 7) {
            //修改字体大小
            ViewUtils.setTextSize(
                DimenUtils.getDimensionPixelSize(
                    itemView.context,
                    R.dimen.x14,
                    14
                ), sqNameText, sqDescText
            )
            // The null checks cover layouts without these views. They allow smart casts because
            // the properties are vals.
            if (nameText != null) {
                // The unit is set to pixels so the looked-up dimension is used as-is, without
                // another density scaling.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimension(itemView.context, R.dimen.x23, 23F))
            }
            if (tipsText != null) {
                tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimension(itemView.context, R.dimen.x18, 18F))
            }
        }
    }
}
