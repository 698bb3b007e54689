/*
 * Runs the splash ad sequence over an ordered list of ad presenters and reports one outcome to the
 * show listener. initPresenters must run before start: it builds the list with the Tencent
 * presenter first and then the Kw one, each only if AdConfig enables it, and registers this object
 * as both state and update listener. start loads every presenter at once but treats only the
 * current one as live. onStateChanged shows the current presenter when it loads and moves to the
 * next one when it fails. The recorded timestamps feed getInitTime and getShowTime.
 */
package cn.zenrevik.mod.ad

import logging.Logger
import a7.TencentSplashPresenter
import cn.zenrevik.mod.ad.ISplashAdMgr.AudioFinishListener
import cn.zenrevik.mod.ad.ISplashAdMgr.OnSplashAdShowListener
import cn.zenrevik.mod.ad.base.AdType
import cn.zenrevik.mod.ad.base.mvp.presenter.IAdPresenter
import adconfig.AdConfig
import app.model.AdEntity
import app.ad.AdPresenterWithListener
import adview.SkippableAdView
import o6.KwSplashPresenter
import userinfo.UserInfoHelper

object SplashAdMgr : ISplashAdMgr, IAdPresenter.AdPresenterListener<SkippableAdView?>,
    AdPresenterWithListener.Listener {

    private const val TAG = "SplashAdMgr"
    private var showListener: OnSplashAdShowListener? = null
    private var audioFinishListener: AudioFinishListener? = null

    private var presenters: MutableList<AdPresenterWithListener<SkippableAdView?>> =
        mutableListOf()
    private var currentPresenter: AdPresenterWithListener<SkippableAdView?>? = null
    /**
     * Index of currentPresenter within presenters; it is -1 before start and moves past the end
     * after the last failure.
     */
    private var presenterIndex = -1
    private var startTime = 0L
    private var loadedTime = 0L
    private var finishTime = 0L

    /**
     * Sets the finish time used by getShowTime before forwarding the state, so the timestamp is
     * recorded even when no listener is registered.
     */
    private fun notifyCallback(data: AdEntity?, state: OnSplashAdShowListener.State) {
        Logger.log(TAG, "callback: $state")
        finishTime = System.currentTimeMillis()
        showListener?.onAdShow(data, state)
    }

    private fun canShowSplash(): Boolean {
        // Splash runs only when the Tencent audio ad type is enabled and the user session is not
        // valid.
        return isAudioAdEnabled() && !UserInfoHelper.isSessionValid()
    }

    private fun isAudioAdEnabled(): Boolean {
        return AdConfig.isEnabled(AdType.TencentAudio)
    }

    override fun initPresenters() {
        presenters = mutableListOf()
        if (AdConfig.isEnabled(AdType.TencentSplash)) {
            val tencentPresenter = TencentSplashPresenter()
            tencentPresenter.setStateListener(this)
            tencentPresenter.setListener(this)
            presenters.add(
                tencentPresenter
            )
        }
        if (AdConfig.isEnabled(AdType.KwSplash)) {
            val kwPresenter = KwSplashPresenter()
            kwPresenter.setStateListener(this)
            kwPresenter.setListener(this)
            presenters.add(
                kwPresenter
            )
        }
    }

    override fun onStateChanged(presenter: IAdPresenter<SkippableAdView?>, state: IAdPresenter.State) {
        Logger.log(TAG, "onStateChanged $state presenter $presenter")

        // Events from non-current presenters are dropped, since start loads every presenter.
        if (presenter != currentPresenter) return
        val data = presenter.view?.data

        when (state) {
            IAdPresenter.State.Loaded -> {
                Logger.log(TAG, "showAd $presenter")
                loadedTime = System.currentTimeMillis()
                presenter.show()
            }

            IAdPresenter.State.Fail -> {
                // A fallback is shown directly without waiting for its Loaded event; with two
                // presenters, a Tencent failure calls show on the Kw one, and a second failure
                // reports NoAd.
                val nextPresenter = nextPresenter()
                if (nextPresenter != null) {
                    Logger.log(TAG, "showAd next $nextPresenter")
                    nextPresenter.show()
                } else {
                    notifyCallback(data, OnSplashAdShowListener.State.NoAd)
                }
            }

            IAdPresenter.State.Skip -> {
                notifyCallback(data, OnSplashAdShowListener.State.Skip)
            }

            IAdPresenter.State.OpenAd -> {
                notifyCallback(data, OnSplashAdShowListener.State.OpenAd)
            }

            IAdPresenter.State.Success, IAdPresenter.State.ForceStop -> {
                notifyCallback(data, OnSplashAdShowListener.State.Finish)
            }

            else -> {}
        }
    }


    override fun start() {
        if (!canShowSplash()) {
            Logger.log(TAG, "广告未打开")
            return
        }

        startTime = System.currentTimeMillis()
        // Only index 0 becomes current; with an empty list and no current presenter, NoAd is
        // reported at once.
        presenters.forEachIndexed { index, presenter ->
            if (index == 0) {
                presenterIndex = 0
                currentPresenter = presenter
            }
            presenter.load()
        }
        Logger.log(TAG, "start $currentPresenter")
        if (currentPresenter == null) {
            notifyCallback(null, OnSplashAdShowListener.State.NoAd)
        }
    }


    private fun nextPresenter(): AdPresenterWithListener<SkippableAdView?>? {
        // The index is not bounded, so once the list is exhausted currentPresenter becomes null
        // and isStop returns true.
        presenterIndex++

        currentPresenter = if (presenterIndex in presenters.indices) {
            presenters[presenterIndex]
        } else {
            null
        }
        Logger.log(TAG, "pull: $currentPresenter")
        return currentPresenter
    }

    override fun attachView(view: SkippableAdView?) {
        Logger.log(TAG, "attachView $view mPresenters: $presenters")
        if (null != view) {
            presenters.forEach {
                it.attachView(view)
            }
        }
    }

    override fun detachView() {
        Logger.log(TAG, "detachView source ${getSource()} initTime:${getInitTime()} showTime:${getShowTime()}")
        presenters.forEach {
            it.detachView()
        }
    }

    override fun setShowListener(showListener: OnSplashAdShowListener?) {
        this.showListener = showListener
    }

    override fun release(showingAd: Boolean) {
        currentPresenter?.release()
        currentPresenter = null
    }

    override fun getSource(): String {
        // With no current presenter this yields the string "null".
        return currentPresenter?.type.toString()
    }

    override fun getInitTime(): Long {
        // Negative differences, as when loadedTime was never set, are clamped to 0; for example,
        // startTime 1000 and loadedTime 0 give 0.
        return (loadedTime - startTime).coerceAtLeast(0L)
    }

    override fun getShowTime(): Long {
        return (finishTime - loadedTime).coerceAtLeast(0L)
    }

    override fun isStop(): Boolean {
        Logger.log(TAG, "isStop ${currentPresenter?.state}")
        // A null presenter, as after release, counts as stopped, as does a current presenter in
        // the Init or Fail state.
        return currentPresenter == null ||
                currentPresenter?.state == IAdPresenter.State.Init ||
                currentPresenter?.state == IAdPresenter.State.Fail
    }

    override fun onAdPresenterUpdated(presenter: AdPresenterWithListener<*>) {
        Logger.log(TAG, "onAudioFinish $presenter")
        audioFinishListener?.onAudioFinish()
    }


}
