/*
 * Shows a splash ad as a centred image over a background built from the same bitmap, with a skip
 * control and an ad label. bindViews has to run first: it looks up the views, wires their clicks
 * to skipAd or openAd, and sets the image request options. showAd then asks the base class whether
 * to go on and starts an asynchronous bitmap load, whose callback reports the outcome through
 * setAdLoaded. release drops the context, so later showAd calls skip the load.
 */
package app.splash

import adview.BaseAdView
import adview.SkippableAdView
import app.model.AdEntity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.zenrevik.base.imageloader.glide.KwRequestOptions
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import imageloader.ImageLoader
import imagetarget.ImageDataSource
import imagerequest.ImageLoadListener
import imagerequest.ImageSource
import logging.Logger
import skinview.SkinViewHelper

class SplashAdView(
    private var context: Context?
) : BaseAdView(), SkippableAdView {
    private var adBgView: ImageView? = null
    private var adCentreView: ImageView? = null
    private var skipView: TextView? = null
    private var adLabelView: View? = null
    /**
     * One options object is shared by every load; bindViews fills in its scaling, width and
     * quality.
     */
    private val requestOptions = KwRequestOptions()

    override fun setSkipText(text: String?) {
        skipView?.text = text
    }

    override fun showAd(ad: AdEntity): Boolean {
        Logger.info(TAG, "showAd $ad")
        // Both image views are made visible before the base check, so they stay visible even when
        // super.showAd returns false.
        adCentreView?.visibility = View.VISIBLE
        adBgView?.visibility = View.VISIBLE
        if (!super.showAd(ad)) {
            return false
        }

        // The ad's image URL is wrapped as a skin source, and the loaded bitmap is converted again
        // by toSkinBitmap for the background.
        val skinSource: ImageSource = SkinViewHelper.getSkinSource(ad.imageUrl())
        val currentContext = context
        if (currentContext != null) {
            Logger.info(TAG, "loading")
            ImageLoader.with(currentContext)
                .asBitmap()
                .apply(requestOptions)
                .load(skinSource)
                .into(object : ImageLoadListener<Bitmap> {
                    override fun onLoadFailed(drawable: Drawable?) {
                        Logger.error(TAG, "加载失败")
                        setAdLoaded(false)
                    }

                    override fun onLoadSuccess(bitmap: Bitmap, dataSource: ImageDataSource<in Bitmap>?) {
                        Logger.error(TAG, "加载成功")
                        // The label and skip control appear only after a successful load, so a
                        // failed load leaves them in whatever state the layout gave them.
                        adLabelView?.visibility = View.VISIBLE
                        skipView?.visibility = View.VISIBLE
                        if (adCentreView != null) {
                            adCentreView!!.setImageBitmap(bitmap)
                            adCentreView!!.visibility = View.VISIBLE
                        }
                        adBgView?.setImageBitmap(SkinViewHelper.toSkinBitmap(bitmap))
                        setAdLoaded(true)
                    }
                })
        }
        // Returns true once the base check passes, before the image has loaded and also when the
        // context is null; the load result arrives later through setAdLoaded.
        return true
    }

    fun bindViews(view: View?) {
        if (view != null) {
            adBgView = view.findViewById<ImageView>(R.id.welcome_ad_bg)
            adCentreView = view.findViewById<ImageView>(R.id.welcome_ad_centre)
            skipView = view.findViewById<TextView>(R.id.welcome_ad_skip)
            adLabelView = view.findViewById<View>(R.id.ad_lebal)
            skipView?.setOnClickListener { onSkipClick(it) }
            adCentreView?.setOnClickListener { onCentreClick(it) }
            adBgView?.setOnClickListener { onBgClick(it) }
            requestOptions.setScaleEnabled(true)
            if (adCentreView != null) {
                // This is the width the view reports at bind time, which Android gives as 0 before
                // the first layout pass.
                requestOptions.setWidth(adCentreView!!.width)
            }
            requestOptions.setQuality(100)
        }
    }

    private fun onSkipClick(view: View?) {
        skipAd()
    }

    private fun onCentreClick(view: View?) {
        openAd()
    }

    private fun onBgClick(view: View?) {
        openAd()
    }

    override fun onVisibilityChanged(visible: Boolean) {
    }

    fun release() {
        // Only the context is cleared; the views and their click listeners stay bound.
        context = null
    }

    companion object {
        private const val TAG = "SplashAdView"
    }
}
