/*
 * Shows a two-button prompt with a given title and message, and runs a caller-supplied callback
 * when the user confirms. The companion's show creates the dialog and attaches the callback before
 * showing it. A companion-level flag, readable through isShowing, records whether a dialog is on
 * screen. While shown, each instance listens on the RECORD event key and re-applies its day or
 * night colors when recording is toggled; onShown registers that listener and the dismiss handler
 * removes it.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import appevent.AppEventKeys
import event.EventBus
import app.player.RecordListener
import app.skin.SkinManager

class ReLoginDialog(
    context: Context,
    private val title: String,
    private val msg: String
) : KwBaseDialog(context, R.style.KwDialog) {

    private var root: View? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var negativeButton: TextView? = null
    private var positiveButton: TextView? = null
    private var reLoginListener: (() -> Unit)? = null
    /**
     * Guards the RECORD registration, so repeated onShown calls add the listener once and the
     * dismiss handler removes it at most once.
     */
    private var registered = false

    private val recordListener = object : RecordListener{
        override fun onRecordFinished() {

        }

        override fun onRecordToggled(arg: Boolean) {
            refreshTheme()
        }

    }


    companion object ReLoginDialogHelper {
        /**
         * Shared by all instances: whichever dialog last showed or dismissed decides the value.
         */
        private var sShowing = false

        fun isShowing() = sShowing

        fun show(context: Context, title: String, msg: String, reLoginListener: () -> Unit) {
            val dialog = ReLoginDialog(context, title, msg)
            dialog.reLoginListener = reLoginListener
            dialog.show()
        }
    }

    init {
        setOnDismissListener {
            onDismissed(it)
        }
        initViews()
    }

    private fun refreshTheme(){
        applyTheme()
    }

    private fun initViews() {
        val width = context.resources.getDimensionPixelSize(R.dimen.simple_dialog_width)
        val view = View.inflate(context, R.layout.dialog_kicklogin_tip, null)
        val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        root = view
        titleView = view.findViewById(R.id.tv_title)
        descView = view.findViewById(R.id.tv_desc)
        negativeButton = view.findViewById(R.id.btn_negative)
        positiveButton = view.findViewById(R.id.btn_positive)
        descView?.text = msg
        titleView?.text = title
        negativeButton?.setOnClickListener { onNegativeClick(it) }
        positiveButton?.setOnClickListener { onPositiveClick(it) }
        setContentView(view, layoutParams)
        applyTheme()
    }

    private fun onNegativeClick(view: View) {
        dismiss()
    }

    /**
     * Dismisses first, so isShowing already reports false when the callback runs.
     */
    private fun onPositiveClick(view: View) {
        dismiss()
        reLoginListener?.invoke()
    }


    private fun applyTheme() {
        // Reads the night mode at call time, so the same method serves both the initial build and
        // every record toggle.
        if (SkinManager.getInstance().isNightMode) {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c2), descView, negativeButton)
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.white), titleView)
            ViewUtils.setBackgroundRes(R.drawable.bg_simple_black_button_left, negativeButton)
            ViewUtils.setBackgroundRes(R.drawable.shap_black_dialog, root)
        } else {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c2),descView, negativeButton)
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.text_title_color), titleView)
            ViewUtils.setBackgroundRes(R.drawable.bg_simple_white_button_left, negativeButton)
            ViewUtils.setBackgroundRes(R.drawable.shap_white_dialog, root)
        }
    }


    private fun onDismissed(dialog: DialogInterface?) {
        sShowing = false
        if(registered) {
            registered = false
            EventBus.getInstance().unregister(AppEventKeys.RECORD, recordListener)
        }
    }

    /**
     * Clears the flag at once rather than waiting for the dismiss listener to run.
     */
    override fun dismiss() {
        super.dismiss()
        sShowing = false
    }

    override fun onShown() {
        super.onShown()
        sShowing = true
        if (!registered) {
            registered = true
            EventBus.getInstance().register(AppEventKeys.RECORD, recordListener)
        }
    }

}
