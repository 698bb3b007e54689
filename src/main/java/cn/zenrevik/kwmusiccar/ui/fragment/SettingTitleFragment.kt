/*
 * A base for settings pages that use the no-action title bar. A subclass supplies its title
 * through getTitleRes, which onViewCreated sets on text_title. The root background follows the
 * night flag before the parent's updateLoginState runs.
 */
package cn.zenrevik.kwmusiccar.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.skin.SkinManager
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment
import cn.zenrevik.kwmusiccarfxxxxxxx.R

open class SettingTitleFragment : BaseKuwoFragment() {
    init {
        setTopLayoutId(R.layout.fragment_title_noaction)
    }

    /**
     * The background is set before calling super.
     */
    override fun updateLoginState(isNightMode: Boolean) {
        if (isNightMode) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), rootView)
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), rootView)
        }
        super.updateLoginState(isNightMode)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // A null title resource leaves the title untouched, and a missing text_title view is
        // skipped.
        getTitleRes()?.let {
            val textTitle = rootView.findViewById<TextView>(R.id.text_title)
            textTitle?.setText(it)
        }
    }

    /**
     * Returns null by default, so no title is set unless a subclass overrides this.
     */
    open fun getTitleRes(): Int? {
        return null
    }
}
