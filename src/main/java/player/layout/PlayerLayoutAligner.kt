/*
 * Resizes and repositions now-playing views after the layout is inflated. Each view is looked up
 * by id and skipped when it is missing or has the wrong type. The cover is aligned later, in a
 * posted step, so that real widths and screen positions exist. The other views get sizes, margins
 * and text sizes from dimension resources. Text sizes use pixel units because the dimensions are
 * already in pixels.
 */
package player.layout

import logging.Logger
import androidx.fragment.app.Fragment
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.CoverAlignParams
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.base.util.DisplayUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R

object PlayerLayoutAligner {
    @JvmStatic
    fun adjustPlayingLayout(fragment: Fragment, view: View) {
        (view.findViewById<View>(R.id.book_bg_iv))?.let { flConver ->
            val playPause = view.findViewById<View>(R.id.rl_play_pause)
            // Cover alignment runs only when both the cover and the play/pause view exist.
            playPause?.let {
                // Posting defers the work until after layout. Measured too early, the widths and
                // screen positions would be 0.
                flConver.post {
                    alignCoverToPlayPause(flConver, playPause)
                }
            }
        }

        (view.findViewById<View>(R.id.play_times_speed_tv))?.let {
            if (it is TextView) {
                // Without layout params the box size is left alone, but the text size is still
                // set.
                it.layoutParams?.let { layoutParams ->
                    layoutParams.width =
                        DimenUtils.getPixelSize(it.context, R.dimen.x78, 68)
                    // Height keeps a 31:55 ratio to width. For example, a width of 68 gives
                    // 68*31/55 ≈ 38.3, which truncates to 38.
                    layoutParams.height = (layoutParams.width * 31f / 55f).toInt()
                }
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DimenUtils.getDimension(it.context, R.dimen.x21, 18f)
                )
            }
        }
        (view.findViewById<View>(R.id.book_name_tv))?.let {
            // Only the first margin comes from a dimension; the other three are passed as -1.
            ViewUtils.setMargins(
                it,
                DimenUtils.getPixelSize(it.context, R.dimen.x209, 182),
                -1,
                -1,
                -1
            )
        }

        (view.findViewById<View>(R.id.updated_chapter_info_tv))?.let {
            if (it is TextView) {
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DimenUtils.getDimension(
                        it.context,
                        R.dimen.tv_artist_size,
                        25f
                    )
                )
            }
        }

        (view.findViewById<View>(R.id.subscribe_tv))?.let {
            if (it is TextView) {
                it.layoutParams?.let { layoutParams ->
                    layoutParams.width =
                        DimenUtils.getPixelSize(it.context, R.dimen.x165, 144)
                    // Height is 44/144 of the width, so a width of 144 gives a height of 44.
                    layoutParams.height = (layoutParams.width * 44f / 144f).toInt()
                }
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DimenUtils.getDimension(it.context, R.dimen.x23, 20f)
                )
            }
        }

        // Read once so the list switcher and the close button get the same text size.
        val listSwitcherSize =
            DimenUtils.getDimension(view.context, R.dimen.nowplaying_list_switcher_size, 44f)

        (view.findViewById<View>(R.id.playlist_swither))?.let {
            if (it is TextView) {
                // Only the right padding changes; the other three sides keep their current values.
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    DimenUtils.getPixelSize(it.context, R.dimen.x52, 45),
                    it.paddingBottom
                )
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, listSwitcherSize)
            }
        }

        (view.findViewById<View>(R.id.playlist_close))?.let {
            if (it is TextView) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, listSwitcherSize)
            }
        }
    }

    /**
     * Moves the cover horizontally so that its center lines up with the play/pause center. It only
     * changes the left margin.
     */
    private fun alignCoverToPlayPause(coverView: View, playPauseView: View) {
        val layoutParams = coverView.layoutParams
        // Params without margins cannot be adjusted, so nothing happens.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val coverLP = layoutParams as ViewGroup.MarginLayoutParams
            val playPauseScreenPos = IntArray(2)
            playPauseView.getLocationOnScreen(playPauseScreenPos)
            val playPauseScreenX = playPauseScreenPos[0]
            val playPauseScreenCenterX = playPauseScreenX + (playPauseView.width / 2)

            val coverParent = coverView.parent as? ViewGroup
            val parentScreenPos = IntArray(2)
            // When the cover has no ViewGroup parent, its own screen position is used as the
            // origin instead.
            coverParent?.getLocationOnScreen(parentScreenPos)
                ?: coverView.getLocationOnScreen(parentScreenPos)

            val parentScreenX = parentScreenPos[0]

            // Example: play/pause at x=500 with width 100 has its center at 550. A cover 200 wide
            // gives 550-100=450, and a parent at x=50 makes the margin 400.
            val calculatedLeftMargin =
                playPauseScreenCenterX - (coverView.width / 2) - parentScreenX
            // The margin never drops below the cover-margin dimension, even if exact centering
            // would need a smaller or negative margin.
            coverLP.leftMargin = Math.max(
                calculatedLeftMargin,
                DimenUtils.getPixelSize(coverView.context, R.dimen.fragment_now_playing_cover_margin_left, 40)
            )
            // The params are reassigned and a layout is requested so the new margin takes effect.
            coverView.layoutParams = coverLP
            coverView.requestLayout()

            Logger.info("ScreenAlign", "iv_play_pause屏幕左坐标：${playPauseScreenX}")
            Logger.info("ScreenAlign", "iv_play_pause屏幕中心X：${playPauseScreenCenterX}")
            Logger.info("ScreenAlign", "fl_conver父布局屏幕左坐标：${parentScreenX}")
            Logger.info("ScreenAlign", "计算的leftMargin：${calculatedLeftMargin}")

            // Fills a new CoverAlignParams with the current screen width and height.
            val coverAlignParams = CoverAlignParams()
            coverAlignParams.setScreenWidth(DisplayUtils.getScreenWidth())
            coverAlignParams.setScreenHeight(DisplayUtils.getScreenHeight())
        }
    }
}
