/*
 * Shows the user's cloud-drive song list with a capacity line, an empty-state panel, and play-all
 * and batch buttons, driven by CloudDriverPresenter through the CloudDriverView callbacks.
 * onViewCreated attaches the presenter, builds views, adapter and image options in initViews,
 * applies the colour palette, shows the loading state and asks the presenter for data.
 * showPlayQueueState, showServerError and showLoading then fill the page. Player and download
 * events reach two EventBus listeners that are registered in onCreate and removed in onDestroy,
 * and both only redraw the list. Row and button taps report a statistics event, then hand the
 * shared musicList to PlayController or the song player.
 */
package cn.zenrevik.kwmusiccar.ui.fragment

import account.PlayerManager
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.imageloader.glide.KwRequestOptions
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.ui.LoadStateView
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.mod.download.DownloadState
import cn.zenrevik.service.PlayDelegate
import cn.zenrevik.statistics.SourceType
import contract.CloudDriverView
import decoration.GridSpacingDecoration
import download.DownloadStateInfo
import event.EventBus
import event.EventKeys
import imageloader.ImageLoader
import app.player.event.EmptyPlayerListener
import logging.Logger
import app.playback.state.PlayQueueState
import app.adapter.MusicListAdapter3
import navigation.BundleUtils
import navigation.NavManager
import java.lang.Math as MathUtil
import app.player.KaraokePlayerListener
import app.player.MusicCacheListener
import app.activity.MusicUtils
import app.activity.NoOpMusicListener
import app.activity.PlayController
import presenter.CloudDriverPresenter
import app.skin.SkinManager
import stats.StatisticsReporter
import statlog.PlayLogSource
import app.activity.ToastUtil
import java.math.BigDecimal
import java.math.RoundingMode

class CloudDriverFragment : BaseMvpFragment<CloudDriverView, CloudDriverPresenter>(),
    LoadStateView.OnRetryListener, CloudDriverView {
    /**
     * Hosts the loading, server-error and empty overlays. It is created in initViews with this
     * fragment as its retry listener, so every use is null-guarded for calls made before the view
     * exists.
     */
    private var headerHelper: LoadStateView? = null
    private var playLayout: View? = null
    private var batchLayout: View? = null
    private var cloudSize: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var contentLayout: LinearLayout? = null
    private var emptyLayout: LinearLayout? = null
    private var emptyImage: ImageView? = null
    private var emptyText: TextView? = null
    private var playSmallLayout: View? = null
    private var playStateText: TextView? = null
    private var operationText: TextView? = null
    private var operationIcon: TextView? = null
    private var adapter: MusicListAdapter3? = null
    /**
     * Last non-empty queue passed to showPlayQueueState. It stays null until then, and play-all
     * and row taps read it so they play exactly what the list shows.
     */
    private var musicList: List<Music>? = null
    /**
     * Built at the end of initViews. showPlayQueueState dereferences it with !!, so an empty-panel
     * result must not arrive before initViews has run.
     */
    private var requestOptions: KwRequestOptions? = null
    /**
     * Each playback callback redraws every row, so rows bound by the adapter match the current
     * player state after start, pause, track change, removal or error.
     */
    private val playStateListener: KaraokePlayerListener =
        object : EmptyPlayerListener() {
            override fun onStarted() {
                this@CloudDriverFragment.adapter?.notifyDataSetChanged()
            }

            override fun onPaused() {
                this@CloudDriverFragment.adapter?.notifyDataSetChanged()
            }

            override fun onMusicChanged(music: Music) {
                this@CloudDriverFragment.adapter?.notifyDataSetChanged()
            }

            override fun onMusicRemoved(music: Music) {
                this@CloudDriverFragment.adapter?.notifyDataSetChanged()
            }

            override fun onError(errorCode: PlayDelegate.ErrorCode) {
                this@CloudDriverFragment.adapter?.notifyDataSetChanged()
            }
        }

    private val downloadObserver: MusicCacheListener =
        object : NoOpMusicListener() {
            // Logs every cache callback but redraws the list only once a task reaches Finished.
            // This avoids a full refresh on every intermediate state.
            override fun onCacheStart(task: DownloadStateInfo) {
                Log.e("IDownloadMgrObserver", task.music.name + " " + task.state)
                if (task.state == DownloadState.Finished) {
                    this@CloudDriverFragment.adapter?.notifyDataSetChanged()
                }
            }
        }


    /**
     * Layout ids are set at construction, before the base fragment inflates its title and content
     * views.
     */
    init {
        setTopLayoutId(R.layout.fragment_title)
        setContentLayoutId(R.layout.layout_cloud_diriver)
    }

    public override fun getPageType(): String {
        // The returned id is also sent as page_id with every play event in reportPlayEvent.
        return "CloudPan"
    }

    override fun onPageIndexChanged(index: Int) {
    }

    override fun updateLoginState(isLogin: Boolean) {
        // A true flag selects the deep background and text palette and false the shallow one.
        // onViewCreated passes the skin's night-mode flag here.
        super.updateLoginState(isLogin)
        ViewUtils.setBackgroundColor(
            SkinManager.getInstance().getColor(if (isLogin) R.color.deep_background else R.color.main_background_color),
            rootView
        )
        if (isLogin) {
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.deep_text_c1),
                playStateText,
                operationText,
                operationIcon,
                cloudSize
            )
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.deep_text_c2),
                emptyText
            )
        } else {
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.shallow_text_c1),
                playStateText,
                operationText,
                operationIcon,
                cloudSize
            )
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.shallow_text_c2),
                emptyText
            )
        }
        if (headerHelper != null) {
            // The overlay recolours itself after the page palette so it matches the new
            // background.
            headerHelper!!.refreshColors()
        }
    }

    override fun showLoading() {
        if (headerHelper != null) {
            headerHelper!!.showLoading()
        }
    }

    override fun onRetry() {
        // Retry repeats the first-load sequence: show the loading overlay, then call
        // loadData(true) as onViewCreated does.
        showLoading()
        presenter!!.loadData(true)
    }

    public override fun showServerError() {
        if (headerHelper != null) {
            headerHelper!!.showServerError()
        }
    }

    public override fun showPlayQueueState(playQueueState: PlayQueueState?) {
        // Any loading or error overlay is cleared first, whichever branch below runs.
        if (headerHelper != null) {
            headerHelper!!.hideState()
        }
        // A null state hides the capacity line and leaves the list and panels as they were.
        if (playQueueState == null) {
            ViewUtils.setVisibility(View.GONE, cloudSize)
            return
        }
        ViewUtils.setVisibility(View.VISIBLE, cloudSize)
        // A positive index means there are songs to show. Source type is stamped on them before
        // the adapter gets them, so later plays carry this page as source.
        if (playQueueState.index > 0) {
            musicList = playQueueState.queue
            MusicUtils.applySourceType(musicList, sourceType, true)
            if (contentLayout != null) {
                contentLayout!!.visibility = View.VISIBLE
            }
            if (emptyLayout != null) {
                emptyLayout!!.visibility = View.GONE
            }
            adapter?.setItems(musicList)
            // For example, durationMs 1610612736 formats to "1.50" and positionMs 10737418240
            // becomes 10.0, then 10 after toInt truncation, so the text is "云盘容量：1.50G/10G".
            cloudSize?.text = ("云盘容量：" + formatGigabytes(playQueueState.durationMs)
                    + "G/" + toGigabytes(playQueueState.positionMs).toInt() + "G")
        } else if (playQueueState.artist.length > 0 && playQueueState.title.length > 0) {
            if (contentLayout != null) {
                contentLayout!!.visibility = View.GONE
            }
            if (emptyLayout != null) {
                emptyLayout!!.visibility = View.VISIBLE
            }
            emptyText?.text = playQueueState.title.replace("\\n", "\n")
            ImageLoader.with(this).load(playQueueState.artist)
                .apply(requestOptions!!).into(emptyImage)
        } else if (headerHelper != null) {
            headerHelper!!.showEmpty()
        } else {
            ViewUtils.setVisibility(View.GONE, cloudSize)
        }
    }

    protected override fun createPresenter(): CloudDriverPresenter {
        return CloudDriverPresenter()
    }

    fun getAdapter(): MusicListAdapter3? {
        return adapter
    }

    fun getPlaySmallLayout(): View? {
        return playSmallLayout
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These registrations live for the fragment's whole lifetime, not its view's. onDestroy
        // removes the same listener objects from the same keys.
        EventBus.getInstance().register(EventKeys.PLAYER, playStateListener)
        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadObserver)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached in onDestroy, although it was attached in onViewCreated.
        if (presenter != null) {
            presenter!!.detachView()
        }
        EventBus.getInstance().unregister(EventKeys.PLAYER, playStateListener)
        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadObserver)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before initViews and before loadData, so presenter callbacks have a
        // target. initViews must also precede updateLoginState and showLoading, because both touch
        // the views it looks up.
        presenter!!.attachView(this)
        initViews(view)
        // When the device disables the mini player, the small play bar is hidden instead of being
        // wired to a view helper.
        if (!DeviceUtils.isMiniPlayerDisabled()) {
            initViewHelper(view)
            viewHelper!!.setSourceType(sourceType)
        } else if (playSmallLayout != null) {
            playSmallLayout!!.visibility = View.GONE
        }
        updateLoginState(SkinManager.getInstance().isNightMode)
        showLoading()
        presenter!!.loadData(true)
    }

    private fun initViews(view: View) {
        headerHelper = LoadStateView(view, this)
        (view.findViewById<View>(R.id.iv_search) as LinearLayout).visibility = View.GONE
        contentLayout = view.findViewById<View>(R.id.ll_content) as LinearLayout
        emptyLayout = view.findViewById<View>(R.id.ll_empty) as LinearLayout
        emptyImage = view.findViewById<View>(R.id.img_empty) as ImageView
        emptyText = view.findViewById<View>(R.id.tv_empty) as TextView
        val titleText = view.findViewById<View>(R.id.text_title) as TextView
        playSmallLayout = view.findViewById(R.id.layout_play_small)
        playStateText = view.findViewById<View>(R.id.text_play_state) as TextView
        operationIcon = view.findViewById<View>(R.id.iv_operation) as TextView
        operationText = view.findViewById<View>(R.id.text_operation) as TextView
        playLayout = view.findViewById(R.id.ll_play)
        batchLayout = view.findViewById(R.id.ll_batch)
        cloudSize = view.findViewById<View>(R.id.tv_cloud_size) as TextView
        titleText.text = getString(R.string.my_cloud)

        // Play-all starts the stored list at index 0. It reports id 0, so reportPlayEvent omits
        // elem_id for this event.
        playLayout?.setOnClickListener {
            val list = musicList
            if (list != null) {
                reportPlayEvent("全部播放", 0, PlayLogSource.playAllSource())
                PlayController.getInstance().replacePlaylistAndPlay(list, 0)
            }
        }
        batchLayout?.setOnClickListener {
            NavManager.navigateToFragmentWithArgs(BatchOperationFragment::class.java, BundleUtils.newBuilder().put("type", 26).put("pos", -1).build())
        }

        val layoutManager = KwGridLayoutManager(context, 1, 1, false)
        val decoration =
            GridSpacingDecoration(
                1,
                resources.getDimension(R.dimen.x1).toInt()
            )
        recyclerView = view.findViewById<View>(R.id.recycle_view) as RecyclerView
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addItemDecoration(decoration)
        // The small play bar shows only while the list is idle and the mini player is enabled, and
        // it is hidden during any drag or fling. It is read through getPlaySmallLayout, so it is
        // null-checked at event time.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            public override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                val layout: View? = getPlaySmallLayout()
                if (layout != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !DeviceUtils.isMiniPlayerDisabled()) {
                        layout.visibility = View.VISIBLE
                    } else {
                        layout.visibility = View.GONE
                    }
                }
            }
        })
        adapter = MusicListAdapter3(this)
        recyclerView?.adapter = adapter
        adapter?.setOnItemClickListener { _, position ->
            val list = musicList
            // Taps beyond the stored list, for example after a shorter result arrives, are
            // ignored.
            if (list != null && list.size > position) {
                if (list[position].isCollectedMusic == true) {
                    ToastUtil.show(getString(R.string.nocopyright))
                    return@setOnItemClickListener
                }
                reportPlayEvent(list[position].name, list[position].musicRid, PlayLogSource.playListItemSource())
                // The cloud-source flag is set before the playlist is replaced, so the new
                // playback starts marked as from the cloud list.
                PlayController.getInstance().setCloudSource(true, "playCloudList")
                PlayController.getInstance().replacePlaylistAndPlay(list, position)
            }
        }
        // This listener adds and plays one song without replacing the current playlist, unlike a
        // row tap.
        adapter?.setClickListener { music ->
            reportPlayEvent(music.name, music.musicRid, PlayLogSource.playSingleSource())
            PlayerManager.getSongPlayer().addAndPlay(music)
        }
        requestOptions = ImageLoader.builder().size(
            resources.getDimensionPixelSize(R.dimen.x220),
            resources.getDimensionPixelSize(R.dimen.x220)
        ).placeholder(R.drawable.lyric_cover_loading)
            .error(R.drawable.lyric_cover_loading).build()
    }

    private fun reportPlayEvent(musicName: String, musicId: Long, event: String) {
        // The statistics path is this page's source type with the song name appended as a child
        // node. Play-all passes a fixed label in place of a song name.
        val sourceType = SourceType.makeSourceTypeWithRoot(sourceType).appendChild(musicName)
        val params = HashMap<String, String>()
        params["EVENT_NAME"] = event
        params["page_id"] = pageType
        // Ids of zero or below are left out of the report, while elem_name is always sent.
        if (musicId > 0) {
            params["elem_id"] = musicId.toString()
        }
        params["elem_name"] = musicName
        StatisticsReporter.report(sourceType.generatePath(), event, params)
    }

    @SuppressLint("DefaultLocale")
    public fun formatGigabytes(space: Long): String {
        val valueGB = toGigabytes(space)
        return String.format("%.2f", valueGB)
    }

    // Bytes to gigabytes, rounded to two decimals; any non-zero size shows at least 0.01
    @SuppressLint("DefaultLocale")
    private fun toGigabytes(space: Long): Double {
        // For example, 536870912 bytes gives 0.5, then 0.5 after rounding. One byte gives about
        // 9.3e-10, which the clamp lifts to 0.01. Zero stays 0.0, and negative sizes skip the
        // clamp.
        val newSpace: Double = space.toDouble() / 1024.0 / 1024.0 / 1024.0
        val clampedSpace = if (space > 0) MathUtil.max(0.01, newSpace) else newSpace
        // BigDecimal rounds the exact binary value of the double with HALF_UP, so 0.125, which is
        // exact, becomes 0.13.
        val formatData = BigDecimal(clampedSpace)
            .setScale(2, RoundingMode.HALF_UP).toDouble()
        Logger.debug("TAG", "getSpace :space:$space, newSpace:$newSpace, formatData:$formatData")
        return formatData
    }
}
