/*
 * Builds a settings row with a title, an optional subtitle and an image that acts as an on/off
 * switch. The constructor reads the title, subtitle, initial checked state and enabled flag from
 * XML attributes and inflates the layout through initViews. It then applies the enabled flag to
 * both the row and the switch image. The checked field holds the state: setChecked stores it and
 * updates the icon, content description and tooltip. Click listeners pass the stored value to a
 * callback the caller supplies. applyTheme swaps colors and chooses a day or night switch icon
 * from the same field.
 */
package cn.zenrevik.kwmusiccar.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.skin.SkinManager
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.R.styleable
import cn.zenrevik.kwmusiccarfxxxxxxx.R

/**
 * File: SettingsSwitchItem.kt
 * Desc: 设置开关
 */
class SettingsSwitchItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var title: String = ""
    private var subtitle: String = ""
    private var enabled: Boolean = true

    private var container: View? = null
    private var contentView: View? = null
    private var titleView: AppCompatTextView? = null
    private var subtitleView: AppCompatTextView? = null
    private var switchView: AppCompatImageView? = null
    
    /**
     * These three fields are not read anywhere in this class.
     */
    private var layoutResId: Int = R.layout.item_setting_switch
    /**
     * setChecked uses these two icons, while applyTheme picks its own drawables, including night
     * variants, instead.
     */
    private var onIconResId: Int = R.drawable.icon_switch_on
    private var offIconResId: Int = R.drawable.icon_switch_off
    private var checked:Boolean =false
    
    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, styleable.SettingsSwitchItem)
        
        // 获取标题
        val titleResId = typedArray.getResourceId(3, -1)
        // Index 3 is the title: a resource reference is resolved, otherwise the literal string is
        // used, and an absent attribute gives an empty string.
        title = if (titleResId != -1) {
            context.getString(titleResId)
        } else {
            typedArray.getString(3) ?: ""
        }
        
        // 获取副标题
        val subtitleResId = typedArray.getResourceId(1, -1)
        // Index 1 is the subtitle, read the same way.
        subtitle = if (subtitleResId != -1) {
            context.getString(subtitleResId)
        } else {
            typedArray.getString(1) ?: ""
        }

        // Index 2 is only stored here. The icon shows this state once setChecked or applyTheme
        // runs; until then it shows what the layout declares. Index 0 below is the enabled flag,
        // which defaults to true.
        checked=typedArray.getBoolean(2,false)


        // 获取启用状态
        enabled = typedArray.getBoolean(0, true)

        typedArray.recycle()
        
        // 初始化视图
        initViews()
        // Runs after initViews because switchView stays null until the layout is inflated. The row
        // and the image both get the flag because each carries its own click listener.
        isEnabled = enabled
        switchView?.isEnabled = enabled
    }
    
    private fun initViews() {
        // 加载布局
        val inflater = LayoutInflater.from(context)
        // attachToRoot true returns this view itself, so the lookups search the freshly added
        // children.
        container = inflater.inflate(R.layout.item_setting_switch, this, true)
        contentView = container?.findViewById(R.id.cl_content)
        // 获取视图引用
        
        titleView = container?.findViewById(R.id.setting_item_title)
        subtitleView = container?.findViewById(R.id.setting_item_subtitle)
        switchView = container?.findViewById(R.id.setting_item_switch)
        
        // 设置标题
        titleView?.text = title
        
        // 设置副标题（如果有）
        if (subtitle.isNotBlank()) {
            subtitleView?.visibility = View.VISIBLE
            subtitleView?.text = subtitle
        }
    }
    

    /**
     * 绑定数据
     */
    fun bind(
        title: String,
        subtitle: String,
        checked:Boolean,
        onSwitchClick: (item: SettingsSwitchItem, checked: Boolean) -> Unit
    ) {
        // setChecked runs before the listener is installed, so the first callback sees the bound
        // value.
        setTitle(title)
        setSubtitle(subtitle)
        setChecked(checked)

        // The row and the switch image both call the same callback with this item and the checked
        // value held at click time. Nothing here flips checked: tapping an off switch passes
        // false, and the icon changes only if the callback calls setChecked(true).
        setOnSwitchStateChanged(onSwitchClick)
    }

    /**
     * 设置开关状态点击事件
     */
    fun setOnSwitchStateChanged(onSwitchStateChanged: (item: SettingsSwitchItem, checked: Boolean) -> Unit) {
        // 设置点击事件
        setOnClickListener{ onSwitchStateChanged(this, checked) }
        // 设置开关点击事件
        switchView?.setOnClickListener {  onSwitchStateChanged(this, checked) }
    }

    /**
     * 设置副标题文字
     */
    fun setSubtitle(subtitle: String) {
        // A blank value hides the subtitle with GONE; a non-blank one shows it with the new text.
        if (subtitle.isNotBlank()) {
            subtitleView?.visibility = View.VISIBLE
            subtitleView?.text = subtitle
        } else {
            subtitleView?.visibility = View.GONE
        }
    }

    /**
     * 设置开关状态（图标、Content Description 和 tooltip）
     */
    fun setChecked(checked: Boolean) {
        // Stored first, so the tooltip below, later clicks and applyTheme all use this value.
        this.checked = checked
        if(checked){
            switchView?.setImageResource(onIconResId)
            switchView?.contentDescription = "已打开"
        }else {
            switchView?.setImageResource(offIconResId)
            switchView?.contentDescription = "已关闭"
        }

        // The tooltip names the opposite action: checked true gives "关闭", and false gives "打开".
        val toolTipText = if (this.checked) "关闭" else "打开"
        // tooltipText exists only from API 26 (O), so older devices get no tooltip.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            switchView?.tooltipText = toolTipText
        }
    }

    /**
     * 设置标题文字
     */
    fun setTitle(title: String) {
        titleView?.text = title
    }


    /**
     * The switch icon follows checked in both modes. For example, checked true in night mode gives
     * icon_switch_on_deep.
     */
    fun applyTheme() {
        if (SkinManager.getInstance().isNightMode) {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg_deep), contentView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C1_dark), titleView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C3_dark), subtitleView)
            ViewUtils.setImageResource(
                if (checked) R.drawable.icon_switch_on_deep
                else R.drawable.icon_switch_off_deep, switchView)
        } else {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg), contentView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C1), titleView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C3), subtitleView)
            ViewUtils.setImageResource(
                if (checked) R.drawable.icon_switch_on
                else R.drawable.icon_switch_off, switchView)
        }
    }
}
