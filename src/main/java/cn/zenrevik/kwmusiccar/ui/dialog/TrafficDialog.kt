/*
 * Lets the user edit a traffic limit in GB for the given type with two number pickers, one for the
 * whole part and one for the digits after the point. The constructor loads the stored limit
 * through TrafficUtils.getLimit(type), builds and themes the views, then splits the limit across
 * the pickers. Confirm joins the pickers back into a number and saves it for the same type when it
 * is above zero. Otherwise a toast is shown and the dialog stays open. The negative button closes
 * without saving.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.zenrevik.base.uilib.CircleImageView
import cn.zenrevik.base.uilib.customlistView.CustomListView
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import logging.Logger
import app.skin.SkinManager
import app.activity.ToastUtil
import app.activity.TrafficUtils

class TrafficDialog(context: Context, private val type: Int) :
    KwBaseDialog(context, R.style.KwDialog), View.OnClickListener {
    private var viewBg: View? = null
    private var titleView: TextView? = null
    private var negativeButton: TextView? = null
    private var positiveButton: TextView? = null
    private var leftPicker: CustomListView? = null
    private var rightPicker: CustomListView? = null
    private var gbText: TextView? = null
    private var circleImage: CircleImageView? = null
    private val tag = "TrafficDialog"
    /**
     * Holds 1 only until init replaces it with the stored limit for type.
     */
    private var limitGb = 1f


    init {
        limitGb = TrafficUtils.getLimit(type)
        Logger.d(tag, "limitTraffic:$limitGb")
        initViews()
    }

    /**
     * Splits the float's text at the point: 1.5 gives 1 and 5, and 2.0 gives 2 and 0. The fraction
     * picker receives the digits as one integer, so 0.25 gives 25.
     */
    private fun setPickerValues() {
        val split = limitGb.toString().split(".")
        val integerPart = split[0].toInt()
        val fractionPart = if (split.size > 1) {
            split[1].toInt()
        } else {
            0
        }
        leftPicker?.selectValue = integerPart
        rightPicker?.selectValue = fractionPart
    }

    /**
     * Both pickers must exist; the non-null assertions throw otherwise.
     */
    private fun onConfirm() {
        val left = leftPicker?.selectValue!!
        val right = rightPicker?.selectValue!!
        // Rebuilds the limit as text, so 1 and 5 give 1.5. Zero and zero give 0.0, which fails the
        // check below.
        val limit = (left.toString() + "." + right.toString()).toFloat()
        if (limit > 0) {
            TrafficUtils.saveUserLimitTraffic(limit, type)
            cancel()
        } else {
            ToastUtil.postToastForced("额度最小为0.1GB")
        }
    }

    /**
     * onRefresh runs before setPickerValues, so the pickers get their colors before their values.
     */
    private fun initViews() {
        val width = context.resources.getDimensionPixelSize(R.dimen.x420)
        val height = context.resources.getDimensionPixelSize(R.dimen.x378)
        val layoutParams = ViewGroup.LayoutParams(width, height)
        val view = View.inflate(context, R.layout.dialog_traffic, null)
        viewBg = view.findViewById(R.id.view_bg)
        titleView = view.findViewById(R.id.tv_title)
        negativeButton = view.findViewById(R.id.btn_negative)
        positiveButton = view.findViewById(R.id.btn_positive)

        negativeButton?.setOnClickListener(this)
        positiveButton?.setOnClickListener(this)
        titleView = view.findViewById(R.id.tv_title)
        gbText = view.findViewById(R.id.text_gb)
        leftPicker = view.findViewById(R.id.number_picker_left)
        rightPicker = view.findViewById(R.id.number_picker_right)

        circleImage = view.findViewById(R.id.img_circle)
        setContentView(view, layoutParams)
        onRefresh()
        setPickerValues()
    }

    /**
     * Applies day or night colors to the background, title, negative button, GB label and circle
     * image, then passes the mode to both pickers. It is called from initViews and also serves as
     * the base dialog's override.
     */
    override fun onRefresh() {
        val night = SkinManager.getInstance().isNightMode
        if (night) {
            ViewUtils.setBackgroundDrawableRes(
                R.drawable.shape_black_login_dialog_bg,
                viewBg
            )
            ViewUtils.setTextColors(
                SkinManager.getInstance().getColor(R.color.white),
                titleView
            )
            ViewUtils.setTextColors(
                SkinManager.getInstance().getColor(R.color.deep_text_c2),
                negativeButton, gbText
            )
            ViewUtils.setBackgroundRes(
                R.drawable.bg_simple_black_button_left,
                negativeButton
            )
            ViewUtils.setBackgroundRes(
                R.color.deep_text,
                circleImage
            )

        } else {
            ViewUtils.setBackgroundDrawableRes(
                R.drawable.shape_white_login_dialog_bg,
                viewBg
            )
            ViewUtils.setTextColors(
                SkinManager.getInstance().getColor(R.color.shallow_text),
                titleView
            )
            ViewUtils.setTextColors(
                SkinManager.getInstance().getColor(R.color.shallow_text_c2),
                negativeButton, gbText
            )
            ViewUtils.setBackgroundRes(
                R.drawable.bg_simple_white_button_left,
                negativeButton
            )
            ViewUtils.setBackgroundRes(
                R.color.shallow_text,
                circleImage
            )
        }
        leftPicker?.updateTextColors(night)
        rightPicker?.updateTextColors(night)
    }

    /**
     * Dispatches by view id: the negative button cancels without saving, and confirm closes only
     * after a valid save.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_positive -> onConfirm()
            R.id.btn_negative -> cancel()
        }
    }
}
