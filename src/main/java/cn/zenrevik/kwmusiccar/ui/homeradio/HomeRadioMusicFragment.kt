/*
 * Shows a list of radio stations and plays or pauses them on tap, with an MVP presenter supplying
 * the data. On first visibility the presenter is attached and asked for page 0. It answers through
 * showLoading, onSuccess or onLoadStateChanged, which drive the LoadStateView and the
 * RadioAdapter. statusView and adapter stay null until onViewCreated builds them, so any presenter
 * callback that arrives earlier is skipped by the safe calls. Each tap builds a source path from
 * the fragment's sourceType plus the station name, and uses it both for playback and for
 * statistics reporting.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio

import logging.Logger
import account.PlayerManager
import android.os.Bundle
import android.view.View
import app.skin.SkinManager
import stats.StatisticsReporter
import cn.zenrevik.base.bean.quku.RadioInfo
import cn.zenrevik.base.config.ContinuePlayFrom
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.ui.LoadStateView
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.mod.playcontrol.PlayerStateManager
import cn.zenrevik.service.PlayProxy
import cn.zenrevik.statistics.SourceType
import cn.zenrevik.unkeep.base.bean.PlayFrom
import baseadapter.BaseListAdapter
import app.activity.PlayController
import radio.RadioAdapter
import radio.RadioPresenter
import radio.RadioView

class HomeRadioMusicFragment : BaseMvpFragment<RadioView, RadioPresenter>(), RadioView {
    private var adapter: RadioAdapter? = null
    private var statusView: LoadStateView? = null

    companion object {}

    /**
     * The layout is fixed once, at construction, by screen orientation; the vertical layout is
     * also the case that skips the view helper in onViewCreated.
     */
    init {
        if (DeviceUtils.isVerticalScreen()) {
            setLayoutId(R.layout.fragment_home_radio_vertical)
        } else {
            setLayoutId(R.layout.fragment_home_radio)
        }
    }

    override fun createPresenter(): RadioPresenter {
        return RadioPresenter()
    }

    override fun onFirstVisible(bundle: Bundle?) {
        super.onFirstVisible(bundle)
        presenter?.apply {
            attachView(this@HomeRadioMusicFragment)
            loadRadios(0)
        }
    }

    override fun showLoading() {
        statusView?.showLoading()
    }

    override fun onSuccess(qukuItems: List<RadioInfo>) {
        statusView?.hideState()
        adapter?.apply {
            this.setItems(qukuItems)
        }
        finishPageLoadDefault("MAIN_RADIO")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only non-vertical screens initialise the view helper, so later viewHelper calls depend
        // on null-safety on vertical screens.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view)
            viewHelper?.setSourceType(sourceType)
        }
        // The retry action on the state view requests page 0 again through reloadData.
        statusView = LoadStateView(this.rootView) {
            reloadData()
        }
        initAdapter()
        val recyclerView = initRecyclerView(this.rootView, R.id.recycle_view)
        recyclerView?.adapter = adapter
        // The current night-mode value is applied right away so the first render matches the skin.
        updateLoginState(SkinManager.getInstance().isNightMode)
    }

    private fun initAdapter() {
        adapter = RadioAdapter(this).apply {
            setOnItemClickListener { adapter, position ->
                onItemClick(adapter, position)
            }
        }
    }

    private fun onItemClick(adapter: BaseListAdapter, position: Int) {
        val item = adapter.getItem(position)
        if (item is RadioInfo) {
            val radioId = item.radioId
            // The path is rooted at this fragment's sourceType with the item name appended as a
            // child, and generatePath(true) turns it into the string used for playback attribution
            // and reporting.
            val sourceType = SourceType.makeSourceTypeWithRoot(sourceType).apply {
                appendChild(SourceType.makeNoEmptyStr(item.name))
            }
            val wordSource = sourceType.generatePath(true)
            // Tapping the station that is already the current radio toggles it: PLAYING or
            // BUFFERING pauses, and any other status continues playback; a different station
            // starts fresh through playRadioTrack.
            if (PlayerStateManager.getInstance().isNowPlayingRadio(radioId.toLong())) {
                val status = PlayerManager.getInstance().status
                if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                    PlayController.getInstance().pauseByType(1)
                    StatisticsReporter.reportPlayAction(wordSource, "PAUSE")
                } else {
                    PlayController.getInstance()
                        .continuePlay(1, ContinuePlayFrom.RADIO_MUSIC_FRG)
                    StatisticsReporter.reportPlayAction(wordSource, "PLAY")
                }
            } else {
                val radio = item as RadioInfo
                PlayController.getInstance().playRadioTrack(
                    radio.radioId,
                    radio.name, wordSource, PlayFrom.TOUCHSCREEN.value
                )
                StatisticsReporter.reportPlayAction(wordSource, "PLAY")
            }
        }
    }

    private fun reloadData() {
        presenter?.loadRadios(0)
    }

    /**
     * hideState clears the previous state first; then 2 shows a network error, 3 shows the empty
     * view, and any other value, including 0 or 1, shows a server error.
     */
    override fun onLoadStateChanged(state: Int) {
        statusView?.apply {
            this.hideState()
            when (state) {
                2 -> this.showNetworkError()
                3 -> this.showEmpty()
                else -> this.showServerError()
            }
        }
    }

    override fun updateLoginState(night: Boolean) {
        super.updateLoginState(night)
        ViewUtils.applySkin(SkinManager.getInstance().getNightModeValue(night), this.rootView)
        // The adapter's highlight flag follows the night flag, so item styling switches with the
        // skin.
        adapter?.isHighlighted = night
        viewHelper?.updateTheme(night)
    }

    override fun onFragmentPause() {
        Logger.info(
            "HomeRadioMusicFragment",
            "${HomeRadioMusicFragment::class.java.simpleName}@${fragmentTag} onFragmentPause"
        )
        super.onFragmentPause()

    }

    override fun onFragmentResume() {
        Logger.info(
            "HomeRadioMusicFragment",
            "${HomeRadioMusicFragment::class.java.simpleName}@${fragmentTag} onFragmentResume"
        )
        super.onFragmentResume()
    }

    /**
     * The click listener is removed and the adapter unregisters its listener, so the adapter stops
     * calling back into this fragment once its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.apply {
            setOnItemClickListener(null)
            unregisterListener()
        }
    }
}
