/*
 * Binds a list of Music items to rows inflated from one item layout, each holder built with the
 * adapter's click listener and play type. setData replaces the whole list and refreshes every row.
 * After binding, each row that has an item is also reported to ModuleFacade.impl.notifyBind.
 */
package app.basicmode.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.delegate.ModuleFacade

import cn.zenrevik.base.bean.Music
import cn.zenrevik.kwmusiccar.basic.BasicModeMusicPlayType
import cn.zenrevik.kwmusiccar.basic.BasicModeMusicViewHolder
import cn.zenrevik.kwmusiccarfxxxxxxx.R

import baseadapter.BaseListAdapter

/**
 * 极简模式通用播放适配器
 */
class BasicModeMusicAdapter(
    private val clickListener: View.OnClickListener? = null,
    private val type: BasicModeMusicPlayType = BasicModeMusicPlayType.BILLBOARD,
) : BaseListAdapter() {

    var musicList: List<Music>? = null
        private set

    /**
     * 设置数据并刷新
     *
     * @param data 播放列表
     */
    fun setData(data: List<Music>) {
        musicList = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseListAdapter.BaseViewHolder, i: Int) {
        musicList?.get(i)?.let {
            if (holder is BasicModeMusicViewHolder) {
                holder.updateItem(it, i)
            }
            ModuleFacade.impl.notifyBind(this, holder, i)
        }
    }

    /**
     * Elvis binds tighter than the comparison, so a null list compares i with Int.MIN_VALUE and
     * yields null; with three items, both i = 3 and i = -1 also yield null.
     */
    override fun getItem(i: Int) = if (i < musicList?.size ?: Int.MIN_VALUE && i >= 0) musicList?.get(i) else null

    override fun getItemCount() = musicList?.size ?: 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int
    ) = BasicModeMusicViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_basic_mode_music_list, parent, false),
        clickListener, type
    )
}
