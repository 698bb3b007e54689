/*
 * Binds the high-quality options list and restyles each row on every bind. Base binding runs first
 * through super, then rows whose holder is a HighQualityViewHolder get extra work. Day or night
 * drawables and colours come from SkinManager. The check image shows only for the selected entry.
 * A description and icon are picked by matching the entry's integer quality against MusicQuality
 * ordinals. The row layout is chosen once, when a holder is created, from the device orientation.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.skin.SkinManager
import baseadapter.BaseListAdapter
import cn.zenrevik.base.bean.MusicQuality
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R

/**
 * 超品质音质适配器
 */
class HighQualityAdapter : ListAdapter() {

    /**
     * Holders of any other type, and positions where getItem returns null, get only the base
     * binding done by super.
     */
    override fun onBindViewHolder(holder: BaseListAdapter.BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is HighQualityViewHolder) {
            getItem(position)?.also {
                // Night mode is read on each bind, so a skin change shows only on rows that are
                // rebound afterwards.
                if (SkinManager.getInstance().isNightMode) {
                    holder.background?.background = (SkinManager.getInstance().getDrawable(R.drawable.high_quality_itm_bg_night))
                    holder.selectImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.high_quality_itm_select_bg_dark))
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.quality_setting_super_text_night), holder.descText, holder.nameText)
                } else {
                    holder.background?.background = (SkinManager.getInstance().getDrawable(R.drawable.high_quality_itm_bg))
                    holder.selectImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.high_quality_itm_select_bg))
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.quality_setting_super_text), holder.descText, holder.nameText)
                }
                // Both branches set visibility because holders are recycled; a row that was once
                // selected would otherwise keep its check image. GONE also frees the image's
                // space.
                if (it.selected) {
                    holder.selectImage?.visibility = View.VISIBLE
                } else {
                    holder.selectImage?.visibility = View.GONE
                }
                holder.nameText?.text = it.title

                // quality is an int compared with enum ordinals, so the mapping depends on the
                // order of MusicQuality's constants.
                when (it.quality) {
                    MusicQuality.ZPLY.ordinal -> {
                        holder.descText?.text = "还原声音细节"
                        if (SkinManager.getInstance().isNightMode) {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.icon_zply_night))
                        } else {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.icon_zply))
                        }
                    }
                    MusicQuality.ZPGA501.ordinal -> {
                        holder.descText?.text = "自研空间音频"
                        if (SkinManager.getInstance().isNightMode) {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.icon_zpga501_night))
                        } else {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.icon_zpga501))
                        }
                    }
                    MusicQuality.DB.ordinal -> {
                        holder.descText?.text = "沉浸式音乐体验"
                        if (SkinManager.getInstance().isNightMode) {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.icon_dolby_night))
                        } else {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.icon_dolby))
                        }
                    }
                    else -> {
                        // Any quality not matched above, including integers outside the enum, gets
                        // this generic text and icon.
                        holder.descText?.text = "音乐品质增强"
                        if (SkinManager.getInstance().isNightMode) {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.ultimate_2_night))
                        } else {
                            holder.circleImage?.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.ultimate_2))
                        }
                    }
                }
            }
        }
    }


    /**
     * viewType is ignored. Orientation is read only when a holder is created, so holders that
     * already exist keep their portrait or landscape layout until new ones are inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighQualityViewHolder {
        return HighQualityViewHolder(
            LayoutInflater.from(parent.context).inflate(
                if (DeviceUtils.isPortrait()) R.layout.item_user_high_quality_portrait else R.layout.item_user_high_quality,
                parent,
                false
            )
        )
    }

}
