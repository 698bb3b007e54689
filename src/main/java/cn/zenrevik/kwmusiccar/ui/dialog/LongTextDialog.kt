/*
 * Shows a dialog with an intro line, a scrollable message and one confirm button, coloured for day
 * or night skin. Callers store the texts and the confirm action through the setters before the
 * dialog is first shown. onCreate then inflates the layout, copies those values into the views,
 * registers themeListener through setListener and applies the current mode. Later mode flags reach
 * onRefresh through themeListener, and a confirm click closes the dialog before running the stored
 * action.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.skin.SkinManager
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R

/**
 * 功能：长文本弹窗。
 */
class LongTextDialog(private val context: Context) : SkinAwareDialog(context, R.style.KwDialog) {
    private var dlgRoot: View? = null
    private var tvIntro: TextView? = null
    private var tvMessage: TextView? = null
    private var svMessage: ScrollView? = null
    private var btnPositive: TextView? = null
    private var positiveText: String? = null
    private var content: String? = null
    private var intro: String? = null
    private var positiveRunnable: Runnable? = null
    /**
     * Kept in a field so that one listener instance is handed to setListener, and it forwards each
     * night-mode flag it receives to onRefresh.
     */
    private val themeListener = SkinAwareDialog.ModeChangeListener { isNight: Boolean -> onRefresh(isNight) }

    /**
     * 功能：获取主题颜色。
     */
    private fun getColor(colorId: Int): Int {
        return ContextCompat.getColor(context, colorId)
    }

    /**
     * 功能：主题变化刷新。
     */
    private fun onRefresh(isNight: Boolean) {
        // Every view access is a safe call, so a flag arriving before onCreate has found the
        // views, or for a missing id, changes nothing.
        if (isNight) {
            dlgRoot?.background = ContextCompat.getDrawable(context, R.drawable.shap_black_dialog)
            tvIntro?.setTextColor(getColor(R.color.deep_text))
            tvMessage?.setTextColor(getColor(R.color.deep_text_c1))
            btnPositive?.setBackgroundResource(R.drawable.bg_simple_black_button_left)
            btnPositive?.setTextColor(getColor(R.color.deep_text_c2))
        } else {
            dlgRoot?.background = ContextCompat.getDrawable(context, R.drawable.shap_white_dialog)
            tvIntro?.setTextColor(getColor(R.color.shallow_text))
            tvMessage?.setTextColor(getColor(R.color.shallow_text_c1))
            btnPositive?.setBackgroundResource(R.drawable.bg_simple_white_button_left)
            btnPositive?.setTextColor(getColor(R.color.shallow_text_c2))
        }
    }

    /**
     * 功能：初始化界面。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_long_text)
        setListener(themeListener)
        dlgRoot = findViewById(R.id.dlg_root)
        // The stored values are copied into the views only once, here, so setter calls made after
        // the dialog has been created never reach the views.
        tvIntro = findViewById<TextView>(R.id.tv_dialog_intro)?.apply {
            visibility = View.VISIBLE
            text = intro
        }
        tvMessage = findViewById<TextView>(R.id.tv_dialog_message)?.apply {
            text = content
            gravity = Gravity.START
            // COMPLEX_UNIT_PX applies the value from DimenUtils as a pixel count, with no further
            // sp scaling.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DimenUtils.getDimenSize(context, R.dimen.intro_dlg_msg_size).toFloat()
            )
        }
        svMessage = findViewById(R.id.sv_message)
        btnPositive = findViewById<TextView>(R.id.btn_positive)?.apply {
            text = positiveText
            setOnClickListener {
                // dismiss runs before the action, so the action sees the dialog already closed;
                // with no action set, the click only closes it.
                dismiss()
                positiveRunnable?.run()
            }
        }
        // This sets the starting colours from the current mode; without it the views keep their
        // layout defaults until themeListener fires.
        onRefresh(SkinManager.getInstance().isNightMode())
    }

    /**
     * 功能：设置确认按钮文案。
     */
    fun setPositiveText(value: String?) {
        positiveText = value
    }

    /**
     * 功能：设置正文文案。
     */
    fun setMessage(value: String?) {
        content = value
    }

    /**
     * 功能：设置确认按钮动作。
     */
    fun setPositiveAction(runnable: Runnable?) {
        positiveRunnable = runnable
    }

    /**
     * 功能：设置简介文案。
     */
    fun setIntroText(value: String?) {
        intro = value
    }
}
