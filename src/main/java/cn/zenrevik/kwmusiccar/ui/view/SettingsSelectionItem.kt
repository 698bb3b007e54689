/*
 * Builds a settings row showing a title, an optional subtitle, a selection text and a more-arrow,
 * inflated into this ConstraintLayout. The constructor reads the three texts from XML attributes
 * into fields. It then calls initViews, which inflates the layout, caches the child views and
 * writes those texts into them. Afterwards, bind or the single setters replace the texts and the
 * click action. applyTheme recolors the background, title, subtitle and arrow from SkinManager
 * according to night mode. Every view reference is nullable and used with safe calls, so an id
 * missing from the layout leaves that part unchanged instead of throwing.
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
 * File: SettingsSelectionItem.kt
 * Desc: 设置选项
 */
class SettingsSelectionItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var title: String = ""
    private var subtitle: String = ""
    private var selectionText: String = ""
    private var enabled: Boolean = true
    
    private var container: View? = null
    private var contentView: View? = null
    private var titleView: AppCompatTextView? = null
    private var subtitleView: AppCompatTextView? = null
    private var selectionTextView: AppCompatTextView? = null
    private var moreArrowView: AppCompatImageView? = null
    
    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, styleable.SettingsSelectionItem)
        
        // 获取标题
        val titleResId = typedArray.getResourceId(3, -1)
        // Index 3 holds the title. A resource reference is resolved through the context; otherwise
        // the attribute is read as a literal string, and an absent attribute gives an empty
        // string.
        title = if (titleResId != -1) {
            context.getString(titleResId)
        } else {
            typedArray.getString(3) ?: ""
        }
        
        // 获取副标题
        val subtitleResId = typedArray.getResourceId(2, -1)
        // Same two-step lookup, at index 2, for the subtitle.
        subtitle = if (subtitleResId != -1) {
            context.getString(subtitleResId)
        } else {
            typedArray.getString(2) ?: ""
        }

        // 获取选中文字
        val selectionTextResId = typedArray.getResourceId(0, -1)
        // Same two-step lookup, at index 0, for the selection text.
        selectionText = if (selectionTextResId != -1) {
            context.getString(selectionTextResId)
        } else {
            typedArray.getString(0) ?: ""
        }

        // 获取启用状态
        enabled = typedArray.getBoolean(1, true)

        // The TypedArray must be recycled after its last read; every value needed later has
        // already been copied into a field.
        typedArray.recycle()
        
        // 初始化视图
        initViews()
    }
    
    private fun initViews() {
        // 加载布局
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate adds the layout's children to this view and returns this
        // view itself, so container is the item and the lookups below search its new children.
        container = inflater.inflate(R.layout.item_setting_selection, this, true)
        contentView = container?.findViewById(R.id.cl_content)
        // 获取视图引用
        titleView = container?.findViewById(R.id.setting_item_title)
        subtitleView = container?.findViewById(R.id.setting_item_subtitle)
        selectionTextView = container?.findViewById(R.id.setting_item_selection)
        moreArrowView = container?.findViewById(R.id.setting_item_more)
        
        // 设置标题
        titleView?.text = title
        
        // 设置副标题（如果有）
        if (subtitle.isNotBlank()) {
            // Only a non-blank subtitle changes the subtitle view here; otherwise it keeps the
            // visibility the layout declares.
            subtitleView?.visibility = View.VISIBLE
            subtitleView?.text = subtitle
        }
        
        // 设置选择文字
        selectionTextView?.text = selectionText
    }
    

    /**
     * 绑定数据
     */
    fun bind(
        title: String,
        subtitle: String = "",
        selectionText: String = "",
        onClickListener: () -> Unit = {}
    ) {
        // Applies every value at once. The default empty subtitle hides the subtitle view, and the
        // default no-op action still installs a listener, which makes the row clickable.
        setTitle(title)
        setSubtitle(subtitle)
        setSelectionText(selectionText)
        setOnClickAction(onClickListener)
    }
    
    /**
     * 设置点击事件
     */
    fun setOnClickAction(onClickListener: () -> Unit) {
        // Wraps the Kotlin lambda in a View click listener on the whole row; a later call replaces
        // the earlier action.
        setOnClickListener { onClickListener() }
    }
    /**
     * 设置选中文字
     */
    fun setSelectionText(selectionText: String) {
        selectionTextView?.text = selectionText
    }
    /**
     * 设置副标题文字
     */
    fun setSubtitle(subtitle: String) {
        // Unlike initViews, a blank value here hides the subtitle with GONE, so bind(title = "A")
        // collapses the subtitle line.
        if (subtitle.isNotBlank()) {
            subtitleView?.visibility = View.VISIBLE
            subtitleView?.text = subtitle
        } else {
            subtitleView?.visibility = View.GONE
        }
    }
    
    /**
     * 设置标题文字
     */
    fun setTitle(title: String) {
        titleView?.text = title
    }


    /**
     * Picks the night or day variant of each resource on every call. The selection text's color is
     * not touched.
     */
    fun applyTheme() {
        if (SkinManager.getInstance().isNightMode) {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg_deep), contentView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C1_dark), titleView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C3_dark), subtitleView)
            ViewUtils.setImageResource(R.drawable.icon_more_arrow_deep, moreArrowView)
        } else {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.setting_item_bg), contentView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C1), titleView)
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.C3), subtitleView)
            ViewUtils.setImageResource(R.drawable.icon_more_arrow, moreArrowView)
        }
    }
}
