/*
 * Shows a splash image ad in a SkippableAdView, runs a countdown for its display time, and reports
 * the end to a subclass. display stores the entity's skip offset, then on the main thread sets the
 * image-load listener before binding the entity, so the listener is in place before loading
 * begins. When the image loads, the listener either finishes at once or starts a once-per-second
 * countdown that rewrites the skip text. Subclasses decide through isStop when the countdown ends
 * early, and they receive the result through onShowFinish.
 */
package cn.zenrevik.mod.ad

import logging.Logger
import a7.AdManager
import cn.zenrevik.mod.ad.tencent.log.reporter.ITencentAdReporter
import app.model.AdEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import adview.AdView
import adview.SkippableAdView
import s6.TencentAdItem

/**
 * Description: 展示开屏图片广告
 */
abstract class SplashAdDisplay {

    companion object {
        private const val TAG = "SplashAdDisplay"
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Seconds left before the skip text drops its number; display sets it from the entity and the
     * countdown lowers it by one per tick, so it is shared between the two.
     */
    var skipOffset = 0

    private val onImageLoadListener = object : AdView.OnImageLoadListener {

        override fun onImageLoaded(view: AdView<*>, isLoadFinish: Boolean) {
            Logger.log(TAG, "onImageLoaded $isLoadFinish data $view")
            // A failed load finishes with false. A loaded image finishes with true at once when it
            // has no data, its duration is zero or negative, or the view is not skippable.
            if (!isLoadFinish) {
                onShowFinish(false)
                return
            }
            val data: AdEntity = view.data ?: run {
                onShowFinish(true)
                return
            }
            var duration = data.duration
            if (view is SkippableAdView && duration > 0) {
                if (data is TencentAdItem) {
                    AdManager.instance.tencentReporter.reportImageEvent(ITencentAdReporter.ImageAdEvent.View, data)
                }
                // This ticks once per second for at most duration ticks and stops early once
                // isStop() returns true. With duration 5 and skipOffset 3, the text reads 3 s, 2
                // s, 1 s, then plain twice, and onShowFinish(true) follows after about five
                // seconds.
                scope.launch {
                    while (isActive && duration > 0 && !isStop()) {
                        if (skipOffset > 0) {
                            view.setSkipText("跳过广告 $skipOffset s")
                            skipOffset--
                        } else {
                            view.setSkipText("跳过广告")
                        }
                        Logger.log(TAG, "duration $duration skipOffset $skipOffset")
                        duration--
                        delay(1000)
                    }
                    Logger.log(TAG, "launch onShowFinish")
                    onShowFinish(true)
                }
            } else {
                onShowFinish(true)
            }
        }
    }

    /**
     * 显示开屏广告图片
     */
    fun display(entity: AdEntity, view: SkippableAdView) {
        skipOffset = entity.skipOffset
        scope.launch {
            Logger.log(TAG, "isActive:$isActive view: $view")
            view.setOnImageLoadListener(onImageLoadListener)
            view.bindData(entity)
        }
    }


    abstract fun onShowFinish(clicked: Boolean)

    abstract fun isStop(): Boolean

}
