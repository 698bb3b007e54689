/*
 * Looks up the views of one high-quality option row once, at construction, so the adapter binds
 * them without repeated lookups. Each view is nullable in case the inflated layout lacks that id.
 */
package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import baseadapter.BaseListAdapter
import cn.zenrevik.kwmusiccarfxxxxxxx.R

class HighQualityViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {
    val background: View? = view.findViewById(R.id.bg)
    val circleImage: ImageView? = view.findViewById(R.id.img_circle)
    val selectImage: ImageView? = view.findViewById(R.id.img_select)
    val descText: TextView? = view.findViewById(R.id.tv_desc)
    val nameText: TextView? = view.findViewById(R.id.tv_name)
    private val vipImage: ImageView? = view.findViewById(R.id.img_vip)
}
