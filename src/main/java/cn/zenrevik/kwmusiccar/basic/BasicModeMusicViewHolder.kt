/*
 * Binds one song row in a basic-mode list: the cover, name, artist, VIP badge and a Lottie
 * indicator that marks the song being played. The indicator is driven by BasicModeMusicPlayHelper.
 * A row shows it only when the helper's play type equals this holder's type and the helper's
 * current index equals the row's index. updateItem binds all the fields and then calls
 * refreshPlayState, and refreshPlayState can also be called alone to update only the indicator. A
 * click listener passed to the constructor is forwarded clicks on the whole row.
 */
package cn.zenrevik.kwmusiccar.basic

import logging.Logger
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.basicmode.ui.BasicModeMusicPlayHelper as BasicModePlayHelper
import app.delegate.ModuleFacade
import holder.BaseMusicViewHolder
import app.ui2.applyColorTint
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.imageloader.glide.KwRequestOptions
import cn.zenrevik.base.uilib.KwLottieAnimationView
import cn.zenrevik.base.util.DimenUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import com.airbnb.lottie.LottieDrawable
import baseadapter.BaseListAdapter
import imageloader.ImageLoader
import imageloader.RoundCornerOptions

class BasicModeMusicViewHolder(
    itemView: View,
    listener: View.OnClickListener?,
    type: BasicModeMusicPlayType
) : BaseListAdapter.BaseViewHolder(itemView) {
    private val rootView: View = itemView
    private val playType: BasicModeMusicPlayType = type
    // 歌名
    private val songNameText: TextView = rootView.findViewById<TextView>(R.id.item_list_music_song_name)
    // 歌手
    private val artistText: TextView = rootView.findViewById<TextView>(R.id.item_list_music_art)
    // vip 标志
    private val vipIcon: ImageView = rootView.findViewById<ImageView>(R.id.item_list_music_vip_icon)
    // 封面
    private val coverImage: ImageView = rootView.findViewById<ImageView>(R.id.item_list_music_img)
    // 播放动画
    private val playingLottie: KwLottieAnimationView = rootView.findViewById<KwLottieAnimationView>(R.id.playing_lottie)

    // 设置点击事件动作
    init {
        // With a null listener no click handler is set, so taps on the row do nothing here.
        if (listener != null) {
            rootView.setOnClickListener {
                listener.onClick(it)
            }
        }
    }

    /**
     * 封面 ImageLoader Option
     */
    @Suppress("CheckResult")
    private val songCoverOption: KwRequestOptions by lazy {
        // The lazy delegate builds these options once per holder, on the first cover load.
        // Multiplying by 1.0f makes the radius a Float for RoundCornerOptions.
        val radius = 1.0f *
                DimenUtils.getDimen(KwApp.getInstance(), R.dimen.songlist_cover_radius, 12)
        ImageLoader.defaultOptions()
            .placeholder(R.mipmap.songlist_cover_default)
            .format(KwRequestOptions.CompressFormat.PNG)
            .error(R.mipmap.songlist_cover_default)
            .transform(RoundCornerOptions(radius))
    }

    /**
     * 更新当前播放状态动画
     *
     * @param isPlayingState 当前播放状态
     */
    private fun updatePlayingAnimation(isPlayingState: Boolean) {
        // The tint is applied again on every call, so the indicator follows the current tint
        // color. When playing, the animation is started only if it is not already running, so it
        // never restarts mid-loop. Otherwise a running animation is paused, and a stopped one is
        // shown fixed at frame 1.
        with(playingLottie) {
            applyColorTint(ModuleFacade.impl.tintColor)
            visibility = View.VISIBLE
            repeatCount = LottieDrawable.INFINITE
            if (isPlayingState) {
                // 当前播放
                if (!isAnimating) {
                    playAnimation()
                }
            } else {
                // 当前暂停
                if (isAnimating) {
                    pauseAnimation()
                } else {
                    // 当前停止
                    frame = 1
                }
            }
        }
    }

    // 更新播放状态
    fun refreshPlayState(itemIndex: Int) {
        // If another list's play type is active, no row in this list shows the indicator, even at
        // a matching index.
        if (playType == BasicModePlayHelper.playType) {
            if (itemIndex == BasicModePlayHelper.currentIndex) {
                updatePlayingAnimation(BasicModePlayHelper.paused)
            } else {
                playingLottie.cancelAnimation()
                playingLottie.visibility = View.INVISIBLE
            }
        } else {
            playingLottie.cancelAnimation()
            playingLottie.visibility = View.INVISIBLE
        }
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    fun updateItem(
        music: Music,
        itemIndex: Int
    ) {
        val imageUrl = music.imageUrl
        // A null or empty URL sets the default image directly. Otherwise the loader shows its
        // placeholder while loading and on error.
        if (imageUrl.isNullOrEmpty()) {
            coverImage.setImageResource(R.drawable.image_play_card_default)
            Logger.d("CoverItemHolder", "updateItem name = ${music.name} album url is null or empty")
        } else {
            ImageLoader.with(KwApp.getInstance())
                .load(imageUrl)
                .apply(songCoverOption)
                .into(coverImage)
        }

        songNameText.text = music.name
        artistText.text = music.artist

        // The VIP badge appears for every song that isFreeMusic does not accept.
        if (BaseMusicViewHolder.isFreeMusic(music)) {
            vipIcon.visibility = View.GONE
        } else {
            vipIcon.visibility = View.VISIBLE
        }

        // refreshPlayState checks the index and the check below checks the song. The indicator
        // stays only when both match the helper, so a row that has moved to the current index with
        // a different song is hidden.
        refreshPlayState(itemIndex)
        // 非当前歌曲时隐藏播放动画
        if (!BasicModePlayHelper.isCurrent(music)) {
            playingLottie.cancelAnimation()
            playingLottie.visibility = View.INVISIBLE
        }
    }

}
