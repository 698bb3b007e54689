/*
 * Single startup value for the boot-launch setting, defaulting to 1.
 */
package cn.zenrevik.kwmusiccar.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.skin.SkinManager
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import cn.zenrevik.kwmusiccar.ui.dialog.SkinAwareDialog
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import prefs.PreferenceStore

@SuppressLint("un_safe_cast_issue")
class DialogImpl(private val activity: Activity) {
    private var listener: Callback? = null
    /**
     * Seeded from the stored preference and flipped by each row click. It is not written back
     * here; it reaches the caller only through the Callback arguments.
     */
    private var autoSwitchChecked: Boolean
    private val dialog: Dialog
    /**
     * Stays false unless the positive button was clicked, so a touch-outside dismissal reports
     * false to onDismiss.
     */
    private var confirmed = false

    private fun toggleCheckBox(checkBoxImage: ImageView, clickedView: View?) {
        autoSwitchChecked = !autoSwitchChecked
        checkBoxImage.setSelected(autoSwitchChecked)
    }

    /**
     * Runs after every dismissal, including those that onButtonClick triggers. A button click
     * therefore yields onConfirm followed by onDismiss.
     */
    private fun onDialogDismiss(dialogInterface: DialogInterface?) {
        var callback: Callback? = this.listener
        if (callback != null) {
            callback.onDismiss(this.confirmed, this.autoSwitchChecked)
        }
    }

    /**
     * confirmed is set before dismiss(), so the onDismiss that follows sees the same choice as
     * onConfirm.
     */
    private fun onButtonClick(dialogInterface: DialogInterface?, which: Int) {
        // Any other button id, such as BUTTON_NEUTRAL, is ignored and leaves the dialog open.
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                this.confirmed = false
                val callback = this.listener
                if (callback != null) {
                    callback.onConfirm(false, this.autoSwitchChecked)
                }
                dialogInterface?.dismiss()
            }
            DialogInterface.BUTTON_POSITIVE -> {
                this.confirmed = true
                val callback = this.listener
                if (callback != null) {
                    callback.onConfirm(true, this.autoSwitchChecked)
                }
                dialogInterface?.dismiss()
            }
        }
    }

    /**
     * The dialog's previous listener runs first, then the check box row is restyled for the new
     * mode.
     */
    private fun applyThemeChange(
        modeListener: SkinAwareDialog.ModeChangeListener?,
        skinBlock: () -> Unit,
        isNight: Boolean
    ) {
        modeListener?.onModeChanged(isNight)
        skinBlock()
    }

    fun dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    val isShowing: Boolean
        get() = dialog.isShowing()

    /**
     * Discards unsaved toggles and the last choice, so a reused instance starts from the stored
     * preference.
     */
    fun reset() {
        this.autoSwitchChecked = PreferenceStore.getBoolean(
            "",
            "key_weak_net_downgrade_play_quality_auto",
            true
        )
        this.confirmed = false
    }

    fun setListener(callback: Callback?) {
        listener = callback
    }

    fun show() {
        // Skips showing while the activity is finishing, so no window is attached to an activity
        // that is going away.
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    interface Callback {
        fun onConfirm(clickPositive: Boolean, checked: Boolean)
        fun onDismiss(clickPositive: Boolean, checked: Boolean)
    }

    init {
        autoSwitchChecked = PreferenceStore.getBoolean(
            "",
            "key_weak_net_downgrade_play_quality_auto",
            true
        )
        // The dialog uses an empty title, and both buttons route to onButtonClick.
        dialog = DialogUtils.showSimpleWhiteDialog(
            activity,
            "",
            "播放卡顿，试试系统推荐音质",
            "立即切换",
            "取消",
            DialogInterface.OnClickListener { dialogInterface, which ->
                onButtonClick(
                    dialogInterface,
                    which
                )
            })
        // Inflated without a parent because it is added to dlg_root below.
        val checkBoxRow = View.inflate(activity, R.layout.layout_dialog_check_box, null)
        val imageView = checkBoxRow.findViewById<ImageView>(R.id.dialog_check_box_image)
        val textView = checkBoxRow.findViewById<TextView>(R.id.dialog_check_box_text)
        textView.setText("网络信号弱时，自动切换至系统推荐音质")
        imageView.setSelected(this.autoSwitchChecked)
        // applySkin picks the drawable and text colour for the current skin mode.
        val skinAwareDialog: SkinAwareDialog?
        val modeListener: SkinAwareDialog.ModeChangeListener?
        val applySkin = {
            if (SkinManager.getInstance().isNightMode) {
                ViewUtils.setImageRes(R.drawable.select_batch_operation_deep_selector, imageView)
                ViewUtils.setTextColor(
                    activity.getResources().getColor(R.color.deep_text),
                    textView
                )
            } else {
                ViewUtils.setImageRes(R.drawable.select_batch_operation_selector, imageView)
                ViewUtils.setTextColor(
                    activity.getResources().getColor(R.color.shallow_text),
                    textView
                )
            }
        }
        checkBoxRow.setOnClickListener { view -> toggleCheckBox(imageView, view) }
        // If the layout has no dlg_root, the check box row is never added, but the callbacks still
        // report the initial checked value.
        val linearLayout = dialog.findViewById<LinearLayout?>(R.id.dlg_root)
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE)
        }
        if (linearLayout != null) {
            linearLayout.addView(
                checkBoxRow,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        // Only a SkinAwareDialog gets live restyling. The listener it already holds is kept and
        // chained, so the dialog's own mode handling still runs.
        skinAwareDialog = if (dialog is SkinAwareDialog) dialog else null
        if (skinAwareDialog != null) {
            modeListener = skinAwareDialog.listener
            skinAwareDialog.listener =
                SkinAwareDialog.ModeChangeListener { isNight ->
                    applyThemeChange(
                        modeListener,
                        applySkin,
                        isNight
                    )
                }
        }
        // Styles the row for the current mode now, because the listener fires only on later
        // changes.
        applySkin()
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface ->
            onDialogDismiss(
                dialogInterface
            )
        })
        // A touch outside dismisses without confirming, so onDismiss reports confirmed as false.
        dialog.setCanceledOnTouchOutside(true)
    }
}
