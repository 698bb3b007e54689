/*
 * Adjusts the sizes, margins, paddings and text sizes of the now-playing page's views after
 * inflation. Each view is looked up by id in rootView and skipped when it is absent or has the
 * wrong view or layout-param type. Most changes are applied synchronously in applyLayout. The
 * cover alignment is instead posted to the cover view's queue and runs later in
 * alignCoverToPlayPause, once layout has given the play/pause button a screen position and width.
 * That deferred step also hands the screen width and height to the fragment through
 * onWindowChanged, so the fragment gets them only when both views exist and the cover has margin
 * layout params.
 */
package app.nowplaying

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.CoverAlignParams
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.base.util.DisplayUtils
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import logging.Logger

/** 正在播放页的布局调整 helper */
object NowPlayingLayoutHelper {

    /**
     * 对传入的 rootView 内部元素进行尺寸与边距调整
     * 注意：封面对齐完成后会把屏幕尺寸参数交给 nowPlayingFragment
     */
    @JvmStatic
    fun applyLayout(
        nowPlayingFragment: NowPlayingFragment,
        rootView: View,
    ) {
        // 唱片左移，通过获取播放暂停按钮的位置来计算左移距离，完全对齐
        val fl_conver = rootView.findViewById<View>(R.id.fl_conver)
        if (fl_conver != null) {
            // 获取播放暂停按钮的位置作为参考
            val iv_play_pause = rootView.findViewById<View>(R.id.iv_play_pause)
            if (iv_play_pause != null) {
                // 使用 post 确保视图布局完成后再获取位置
                fl_conver.post {
                    alignCoverToPlayPause(fl_conver, iv_play_pause, nowPlayingFragment)
                }
            }
        }

        //唱片容器左移
        var cover_container = rootView.findViewById<View>(R.id.iv_vinyl_cover_layout)
        // Only MarginLayoutParams carries leftMargin, so with any other param type the container
        // stays where the layout placed it.
        if (cover_container != null && cover_container.layoutParams is MarginLayoutParams) {
            val marginLayoutParams = cover_container.layoutParams as MarginLayoutParams
            marginLayoutParams.leftMargin =
                DimenUtils.getDimensionPixelSize(cover_container.context, R.dimen.x46, 40)
        }
        //vip 标识自适应调整
        val img_vip = rootView.findViewById<View>(R.id.img_vip)
        if (img_vip != null) {
            val layoutParams = img_vip.layoutParams
            if (layoutParams != null) {
                val vipWidth = DimenUtils.getDimensionPixelSize(img_vip.context, R.dimen.x50, 44)
                layoutParams.width = vipWidth
                // Height keeps a 34:20 width-to-height ratio; for example a width of 44 px gives
                // 44 * 20 / 34 = 25.88, which toInt truncates to 25.
                layoutParams.height = (vipWidth * 20f / 34f).toInt()
            }
        }

        //播放列表收起按钮字体调整
        val nowPlaylistSwitcherDimen =
            DimenUtils.getDimension(rootView.context, R.dimen.nowplaying_list_switcher_size, 22f * 2)
        val playlist_swither = rootView.findViewById<View>(R.id.playlist_swither)
        if (playlist_swither is TextView) {
            playlist_swither.setPadding(
                playlist_swither.paddingLeft,
                playlist_swither.paddingTop,
                DimenUtils.getDimensionPixelSize(playlist_swither.context, R.dimen.x52, 45),
                playlist_swither.paddingBottom
            )
            // COMPLEX_UNIT_PX applies the resolved dimension as raw pixels, so it is not scaled a
            // second time; playlist_close below gets the same value so both labels match.
            playlist_swither.setTextSize(TypedValue.COMPLEX_UNIT_PX, nowPlaylistSwitcherDimen)
        }
        val playlist_close = rootView.findViewById<View>(R.id.playlist_close)
        if (playlist_close is TextView) {
            playlist_close.setTextSize(TypedValue.COMPLEX_UNIT_PX, nowPlaylistSwitcherDimen)
        }
        //歌曲信息容器
        val ll_song_artist = rootView.findViewById<View>(R.id.ll_song_artist)
        if (ll_song_artist is LinearLayout) {
            ll_song_artist.orientation = LinearLayout.HORIZONTAL
            ll_song_artist.gravity = Gravity.CENTER_VERTICAL
            if (ll_song_artist.layoutParams is MarginLayoutParams) {
                val marginLayoutParams = ll_song_artist.layoutParams as MarginLayoutParams
                marginLayoutParams.width = DimenUtils.getDimensionPixelSize(ll_song_artist.context, R.dimen.y1051, 916)
                // This margin and the later 30 and 20 are plain pixel counts rather than dimension
                // resources, so they stay the same whatever resource set is loaded.
                marginLayoutParams.bottomMargin = 15
            }
            //歌曲名称
            var ll_song_name = ll_song_artist.findViewById<View>(R.id.ll_song_name)
            if (ll_song_name != null) {
                if (ll_song_name.layoutParams is MarginLayoutParams) {
                    val marginLayoutParams = ll_song_name.layoutParams as MarginLayoutParams
                    marginLayoutParams.width = LayoutParams.WRAP_CONTENT
                    marginLayoutParams.height = LayoutParams.WRAP_CONTENT
                    marginLayoutParams.rightMargin = 30
                    marginLayoutParams.bottomMargin = 0
                }
            }
            //歌曲名称
            var tv_song_name = ll_song_artist.findViewById<TextView>(R.id.tv_song_name)
            if (tv_song_name != null) {
                // Title and artist widths are capped separately; with the fallback values 460 and
                // 340 px the two caps sum to 800, which is under the 916 px fallback row width set
                // above.
                tv_song_name.maxWidth =
                    DimenUtils.getDimensionPixelSize(ll_song_artist.context, R.dimen.y528, 460)
                if (tv_song_name.layoutParams is MarginLayoutParams) {
                    val marginLayoutParams = tv_song_name.layoutParams as MarginLayoutParams
                    marginLayoutParams.height = LayoutParams.WRAP_CONTENT

                    marginLayoutParams.bottomMargin = 0
                }
            }
            //歌手名称
            var ll_artist = ll_song_artist.findViewById<View>(R.id.ll_artist)
            if (ll_artist != null) {
                if (ll_artist.layoutParams is MarginLayoutParams) {
                    val marginLayoutParams = ll_artist.layoutParams as MarginLayoutParams
                    marginLayoutParams.bottomMargin = 0
                }
            }
            var tv_artist_name = ll_song_artist.findViewById<View>(R.id.tv_artist_name)
            if (tv_artist_name is TextView) {
                tv_artist_name.maxWidth =
                    DimenUtils.getDimensionPixelSize(ll_song_artist.context, R.dimen.y390, 340)
                tv_artist_name.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DimenUtils.getDimension(tv_artist_name.context, R.dimen.x28, 12f * 2)
                )
            }
        }
        //音质与音效信息
        val ll_quality_effect = rootView.findViewById<View>(R.id.ll_quality_effect)
        if (ll_quality_effect != null && ll_quality_effect.layoutParams is MarginLayoutParams) {
            val marginLayoutParams = ll_quality_effect.layoutParams as MarginLayoutParams
            marginLayoutParams.bottomMargin = 20
        }
    }

    /** 将封面左移到与播放暂停按钮的中心对齐 */
    private fun alignCoverToPlayPause(
        flConver: View,
        playPause: View,
        nowPlayingFragment: NowPlayingFragment
    ) {
        // When the params are not margin-based nothing happens at all, and that includes the
        // onWindowChanged call at the end.
        if (flConver.layoutParams is MarginLayoutParams) {
            val layoutParams = flConver.layoutParams as MarginLayoutParams

            // 获取播放暂停按钮的中心X坐标
            val playPauseLocation = IntArray(2)
            playPause.getLocationOnScreen(playPauseLocation)
            val playPauseX = playPauseLocation[0]
            // The centre X is the button's left screen edge plus half its width; for example, left
            // 100 and width 80 give 140.
            val playPauseCenterX = playPauseX + playPause.width/2

            // 获取fl_conver的父布局的屏幕坐标作为基准
            val parentView = flConver.parent as? ViewGroup
            val parentLocation = IntArray(2)
            // The parent's screen X is the origin that leftMargin is measured from; if the parent
            // is not a ViewGroup, the cover's own screen X is used instead, which already includes
            // its current margin.
            parentView?.getLocationOnScreen(parentLocation) ?: flConver.getLocationOnScreen(parentLocation)
            val parentX = parentLocation[0]

            // 计算fl_conver需要左移的距离：让fl_conver的中心对齐到播放按钮的中心
            // 目标：fl_conver的中心X = playPauseCenterX
            // 当前：fl_conver的左边缘X = parentX + currentLeftMargin
            // 需要：fl_conver的左边缘X = playPauseCenterX - fl_conver.width/2
            // 计算需要的左边距 = (playPauseCenterX - fl_conver.width/2 - parentX)
            val targetLeftMargin = playPauseCenterX - flConver.width/2 - parentX

            // 取对齐位置与最小左边距中的较大值
            layoutParams.leftMargin = Math.max(targetLeftMargin, DimenUtils.getDimensionPixelSize(flConver.context, R.dimen.fragment_now_playing_cover_margin_left, 40))

            // 应用布局参数
            flConver.layoutParams = layoutParams
            // Reassigning the params and requesting layout makes the new margin take effect, since
            // this runs after the layout pass that already placed the cover.
            flConver.requestLayout()

            // 添加日志查看对齐效果
            Logger.debug("ScreenAlign", "iv_play_pause屏幕左坐标：$playPauseX")
            Logger.debug("ScreenAlign", "iv_play_pause屏幕中心X：$playPauseCenterX")
            Logger.debug("ScreenAlign", "fl_conver父布局屏幕左坐标：$parentX")
            Logger.debug("ScreenAlign", "计算的leftMargin：$targetLeftMargin")

            // 把屏幕尺寸参数交给 fragment
            val params = CoverAlignParams().apply {
                setScreenWidth(DisplayUtils.getScreenWidth())
                setScreenHeight(DisplayUtils.getScreenHeight())
            }
            // The screen size comes from DisplayUtils rather than from the views, and it is sent
            // again each time this alignment runs.
            nowPlayingFragment.onWindowChanged(params)
        }
    }
}
