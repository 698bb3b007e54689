/*
 * Shows one online song list or album as a paged list of songs, with a play-all row, an optional
 * paid-count header and reporting of plays to statistics. onCreate reads the fragment arguments,
 * builds or reuses the view model and starts the first load before any view exists. onViewCreated
 * builds the views, subscribes to player, download and list events, and collects the view model's
 * state into onDataLoaded or showRequestState. Scrolling to the last row loads the next page. The
 * hasMore and loadingMore flags are shared between the scroll listener, onDataLoaded and
 * showRequestState.
 */
package cn.zenrevik.kwmusiccar.ui.fragment.songlist

import app.adapter.MusicListAdapter
import app.ui.PayVipCountView
import logging.Logger
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.KaraokePlayerListener
import app.player.MusicCacheListener
import app.player.event.EmptyPlaylistListener
import app.player.event.EmptyPlayerListener
import stats.StatisticsReporter
import cn.zenrevik.base.bean.KwList
import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.bean.quku.AlbumInfo
import cn.zenrevik.base.bean.quku.BaseQukuItem
import cn.zenrevik.base.bean.quku.SongListInfo
import cn.zenrevik.base.util.ContentDescUtils
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.StringUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.LoadStateView
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences
import cn.zenrevik.kwmusiccar.ui.bean.UIState
import cn.zenrevik.kwmusiccar.ui.dialog.PlayPermissionChecker
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.mod.download.DownloadState
import cn.zenrevik.service.PlayDelegate
import cn.zenrevik.statistics.SourceType
import app.activity.NoOpMusicListener
import app.activity.MusicUtils
import app.activity.PlayController
import app.activity.ToastUtil
import decoration.GridSpacingDecoration
import tracking.ScrollStatistics
import event.EventBus
import event.EventKeys
import download.DownloadStateInfo
import app.skin.SkinManager
import app.delegate.ModuleFacade
import prefs.PreferenceStore
import page.FragmentHelper
import page.PageCallback
import baseadapter.BaseListAdapter
import kotlinx.coroutines.launch
import java.util.HashMap

class OnlineMusicListFragment : BaseKuwoFragment(),
    LoadStateView.OnRetryListener, PageCallback {

    /**
     * Scoped to the parent fragment's ViewModelStore when there is a parent, so the view model
     * outlives this fragment's own store.
     */
    private lateinit var mViewModel: OnlineMusicListViewModel
    private var listItem: BaseQukuItem? = null
    private lateinit var mFragmentArgs: MusicListPreferences
    /**
     * Taken from the preferences' sort type in onCreate; it is the position that auto-play starts
     * from.
     */
    private var initialPosition = 0
    /**
     * Can be true only when the fragment is first created; after a state restore it stays false,
     * so auto-play does not repeat.
     */
    private var autoPlay = false
    /**
     * Stays -1 when no list item was passed in the arguments; finishPageLoad then reports -1.
     */
    private var listId: Long = -1L
    private var listIdText = ""
    private var listClass: String? = ""
    private lateinit var mStateUtils: LoadStateView
    private val mAdapter by lazy {
        MusicListAdapter(this)
    }
    private var recyclerView: RecyclerView? = null
    /**
     * Cleared once a page shows no growth or a load-more returns code 3. Set again only by a
     * first-page load.
     */
    private var hasMore = true
    /**
     * Guards against a second load-more request while one is in flight. It is reset in both
     * onDataLoaded and showRequestState.
     */
    private var loadingMore = false
    private var pageHeader: PayVipCountView? = null
    /**
     * Recomputed from scratch on every data load and passed to updateHeader.
     */
    private var validSongCount = 0
    private var sourceId: String? = null
    private var tabIndex: TabIndex? = null
    private var playAllText: TextView? = null
    private var operationIcon: TextView? = null
    private var operationText: TextView? = null
    private val vipDialog = PlayPermissionChecker()
    /**
     * Reacts to changes in playlists. When the preferences' isShuffle flag is set, it reloads the
     * first page and does not redraw. Otherwise it redraws all rows, but only for the one list
     * event name it compares against.
     */
    private val favoriteObserver = object : EmptyPlaylistListener() {
        override fun onListDiff(
            event: String?, oldList: List<Music>?, newList: List<Music>?
        ) {
            if (mFragmentArgs.isShuffle()) {
                loadData(false)
                return
            }

            if (event == "我喜欢听") {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Picks the layout before the view is inflated: the vertical variant on large screens, the
     * default one elsewhere.
     */
    init {
        if (DeviceUtils.isLargeScreen())
            setLayoutId(R.layout.fragment_base_music_list_ver)
        else
            setLayoutId(R.layout.fragment_base_music_list)
    }

    enum class TabIndex {
        VINYL,
        FIVEONE,
        HIRES,
        VIPSONG
    }

    /**
     * Only the Finished cache state redraws the list; every other state is just logged.
     */
    private val downloadObserver: MusicCacheListener = object : NoOpMusicListener() {
        override fun onCacheStart(info: DownloadStateInfo?) {
            val name = info?.music?.name
            Log.e("IDownloadMgrObserver", "$name ${info?.state}")
            when (info?.state) {
                DownloadState.Finished -> mAdapter.notifyDataSetChanged()
                else -> {}
            }
        }
    }

    /**
     * Each playback change re-renders the rows around the current scroll position, so the playing
     * mark follows the player.
     */
    private val playerListener: KaraokePlayerListener = object : EmptyPlayerListener() {
        override fun onPaused() {
            mAdapter.refreshScroll(recyclerView, needsFullLayout())
        }

        override fun onStarted() {
            mAdapter.refreshScroll(recyclerView, needsFullLayout())
        }

        override fun onMusicChanged(music: Music?) {
            mAdapter.refreshScroll(recyclerView, needsFullLayout())
        }

        override fun onMusicRemoved(music: Music?) {
            mAdapter.refreshScroll(recyclerView, needsFullLayout())
        }

        override fun onError(code: PlayDelegate.ErrorCode?) {
            mAdapter.refreshScroll(recyclerView, needsFullLayout())
        }
    }

    /**
     * Only tags each song with this page's source type; the adapter's contents are set separately
     * in onDataLoaded.
     */
    private fun submitList(list: List<Music>) {
        MusicUtils.attachSourceType(list, getSourceType(), true)
    }

    /**
     * Subscribes the three observers that onDestroy later detaches, then wires the view model's
     * state into the UI.
     */
    private fun initData() {
        EventBus.getInstance().attach(EventKeys.OBSERVER_PLAY_CONTROL, playerListener)
        EventBus.getInstance().attach(EventKeys.OBSERVER_DOWNLOAD, downloadObserver)
        EventBus.getInstance().attach(EventKeys.OBSERVER_LIST, favoriteObserver)
        startPageLoad("INFLATE_COST")
        // Runs only when a source id was set through setSourceId before the view was created.
        lifecycleScope.launch {
            sourceId?.let { mViewModel.fetchPayInfo(it) }
        }
        // Tied to the view lifecycle, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            mViewModel.state.collect {
                Logger.info("OnlineMusicListFragment", "request collect ${it.state} isLoadMore = ${it.isLoadMore}")
                var loadSuccess = false
                when (it.state) {
                    UIState.LOADING -> {
                        mStateUtils.showLoading()
                    }
                    UIState.SUCCESS -> {

                        // A null or empty list counts as failure and takes the code 3 path, which
                        // shows the empty state or ends paging.
                        it.list?.takeIf { list -> !list.isEmpty() }?.let { list ->
                            onDataLoaded(list, it.isLoadMore)
                            submitList(list.list)
                            loadSuccess = true
                        }
                        if (!loadSuccess) {
                            showRequestState(3, it.isLoadMore)
                        }
                    }

                    UIState.FAIL -> {
                        showRequestState(it.errorCode, it.isLoadMore)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun initRecyclerView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycle_view)
        // Single-column grid, matching the span count of 1 given to the spacing decoration.
        val manager = KwGridLayoutManager(
            context, 1, 1, false
        )
        val decoration = GridSpacingDecoration(1, resources.getDimension(R.dimen.x1).toInt())
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(decoration)
        onRecyclerViewCreated(recyclerView)
        // Preferences go to the adapter before it is attached, so the first bind already sees
        // them.
        mAdapter.setPreferences(mFragmentArgs)
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (mFragmentArgs.isShowTitle())
                    ScrollStatistics.report(2, "MUSICLIST", newState)
                // Paging trigger. With 20 rows, when row 19 becomes the last visible one and no
                // load is running, the loading row is appended and the next page is requested. An
                // empty list (itemCount 0) never triggers it.
                if (hasMore) {
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    val lastPosition = layoutManager.findLastVisibleItemPosition()
                    val itemCount = layoutManager.itemCount
                    if (lastPosition == itemCount - 1 && !loadingMore && itemCount > 0) {
                        loadingMore = true
                        // The loading row is posted, so it is added after the scroll callback
                        // returns rather than during it.
                        recyclerView.post { mAdapter.appendLoadingItem() }
                        loadData(true)
                    }
                }
            }
        })
        mAdapter.setOnItemClickListener { listAdapter, position -> onItemClick(listAdapter, position) }
        this.recyclerView = recyclerView
    }

    private fun initViews(view: View) {
        // Created first because updateLoginState and the state collector both use it.
        mStateUtils = LoadStateView(view, this)
        // The paid-count header exists only when a source id was set before the view was built;
        // otherwise every pageHeader call is a no-op.
        if(StringUtils.isNotEmpty(sourceId)) {
            pageHeader = PayVipCountView(view, sourceId)
        }

        val root = view.findViewById<RelativeLayout>(R.id.root_search_music)
        // The margin is written straight into the existing params; a value of 0 leaves the layout
        // as it is.
        if (mFragmentArgs.getMarginLeft() != 0) {
            val params = root.layoutParams as FrameLayout.LayoutParams
            params.leftMargin = (mFragmentArgs.getMarginLeft())
        }
        root.fitsSystemWindows = ModuleFacade.impl.shouldFitSystemWindows(this, R.id.root_search_music)
        playAllText = view.findViewById(R.id.text_play_all)
        ContentDescUtils.setText(playAllText, R.string.play_all_text)
        val playAllLayout = view.findViewById<View>(R.id.layout_play_all)
        val llPlay = view.findViewById<LinearLayout>(R.id.ll_play)
        val imgPlayAll = view.findViewById<ImageView>(R.id.img_play_all)
        operationIcon = view.findViewById(R.id.iv_operation)
        operationText = view.findViewById(R.id.text_operation)
        val llBatch = view.findViewById<View>(R.id.ll_batch)
        llPlay.setOnClickListener { onPlayAllClick(it) }
        val skin = SkinManager.getInstance()
        imgPlayAll.setImageDrawable(
            skin.getDrawable(R.drawable.playall)
        )
        // The play-all row shows only when isShowRank is set, and the batch area only when
        // isShowDuration is set.
        playAllLayout.visibility = if (mFragmentArgs.isShowRank()) View.VISIBLE else View.GONE
        llBatch.visibility = if (mFragmentArgs.isShowDuration()) View.VISIBLE else View.GONE
        initRecyclerView(view)
        // Runs after initRecyclerView, because it redraws the adapter and recolours the views
        // found above.
        updateLoginState(SkinManager.getInstance().isNightMode())

    }

    /**
     * Sends a PLAY statistic for the tapped song and then plays from that position.
     */
    private fun onItemClick(listAdapter: BaseListAdapter, position: Int) {
        val type = SourceType.makeSourceTypeWithRoot(getSourceType())
        val item = listAdapter.getItem(position)
        val music = item as? Music
        // Rows of view type -1001 are ignored entirely: no statistic is sent and nothing plays.
        if (mAdapter.getItemViewType(position) == -1001) {

            return
        } else {
            val name = music?.name
            val elemId = music?.musicRid.toString()
            val map = HashMap<String, String>()
            val path = type.generatePath(true)
            // The event path gets the song-list segment when the source path contains the VIP
            // song-list marker, and the album segment otherwise.
            val eventPath = if (path.contains("VIP歌单")) "$path->歌单详情页->$name" else "$path->专辑详情页->$name"
            map.put("EVENT_NAME", getEventName())
            map.put("page_id", getPageType())
            map.put("elem_id", elemId)
            map.put("elem_name", SourceType.makeNoEmptyStr(name))
            map.put("list_id", listIdText ?: "")
            map.put("list_class", listClass ?: "")
            StatisticsReporter.sendEvent(eventPath, "PLAY", map)
        }
        onPlayerEvent(position)
    }

    // 2: 网络异常, 3: 无数据
    fun showRequestState(code: Int, isLoadMore: Boolean) {
        // A failure on the first page replaces the page with a state view. A failure during
        // load-more keeps the shown rows and only removes the footer.
        if (!isLoadMore) {
            when (code) {
                2 -> mStateUtils.showNetworkError()
                3 -> mStateUtils.showEmpty()
                else -> mStateUtils.showServerError()
            }
        } else {
            // Code 3 on load-more ends paging for good until a first-page load resets hasMore.
            if (code == 3) {
                hasMore = false
            }
            loadingMore = false
            mAdapter.removeLoadingItem()
            if (2 == code) {
                ToastUtil.show("网络异常")
            }
        }
    }

    /**
     * Runs on the fragment's lifecycle scope; the result comes back through the state collector in
     * initData.
     */
    private fun loadData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            mViewModel.loadSongs(isLoadMore)
        }
    }

    override fun reportPageIn() {
    }

    override fun getPageType(): String {
        // Both the surround (FIVEONE) and Hi-Res tabs count as album pages; VINYL, VIPSONG and an
        // unresolved tab count as song-list pages.
        return when (tabIndex) {
            TabIndex.FIVEONE -> "AlbumDetail"
            TabIndex.HIRES -> "AlbumDetail"
            else -> "MusicListDetail"
        }
    }

    private fun updateHeader(validSongCount: Int) {
        if (validSongCount > 0)
            pageHeader?.bindCount(validSongCount)
        // hide() runs only when no count was bound. A count of zero or less is never bound.
        else
            pageHeader?.hide()
    }

    /**
     * Sends the play-all statistic, then plays from position 0, which goes through the same VIP
     * check as a row tap.
     */
    private fun onPlayAllClick(view: View) {
        val type = SourceType.makeSourceTypeWithRoot(getSourceType())
        val map = HashMap<String, String>()
        map.put("EVENT_NAME", getPlayAllEventName())
        map.put("page_id", getPageType())
        map.put("elem_name", "全部播放")
        map.put("list_id", listIdText ?: "")
        map.put("list_class", listClass ?: "")
        val path = type.generatePath(true)
        StatisticsReporter.sendEvent(
            if (path.contains("VIP歌单")) "$path->歌单详情页->全部播放按钮" else "$path->专辑详情页->全部播放按钮",
            "PLAY", map
        )
        onPlayerEvent(0)
    }

    /**
     * Redraws every themed part. It uses mStateUtils, so it must not run before initViews.
     */
    override fun updateLoginState(isNightTheme: Boolean) {
        super.updateLoginState(isNightTheme)
        if (isNightTheme) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), playAllText, operationIcon, operationText)
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), playAllText, operationIcon, operationText)
        }
        mStateUtils.refreshColors()
        mAdapter.setDark(isNightTheme)
        mAdapter.notifyDataSetChanged()
        pageHeader?.applyTheme(isNightTheme)
        ModuleFacade.impl.getSkinDelegate().applySkin(this, isNightTheme)
    }

    override fun onPageLoaded() {
        FragmentHelper.notifyPageLoaded(this)
    }

    override fun reportPageOut() {
    }

    /**
     * Ends the current page-load timing, then requests the first page again.
     */
    override fun onRetry() {
        endPageLoad()
        loadData(false)
    }

    /**
     * Applies a loaded page: updates the paging flags, recounts the header, hands the songs to the
     * adapter and may auto-play.
     */
    fun onDataLoaded(musicKwList: KwList<Music>, isLoadMore: Boolean) {
        startPageLoad("REQUEST_COST")
        mStateUtils.hideState()
        val size = musicKwList.list.size
        if (!isLoadMore) {
            hasMore = true
        }
        // Example: with total 50, a first page of 30 keeps hasMore true. A load-more that returns
        // 50 clears it because the total is reached. A load-more that returns 30 again, equal to
        // the 30 already shown, also clears it.
        if (musicKwList.total <= size || isLoadMore && size == mAdapter.getMusics().size) {
            hasMore = false
        }
        loadingMore = false
        mAdapter.removeLoadingItem()
        validSongCount = 0
        for (music in musicKwList.list) {
            // Counts songs that are neither fluently playable, collected nor free-streamable. The
            // list holds every page loaded so far, so the count starts from zero on each call.
            if (!music.canPlayFluent() && !music.isCollectedMusic && !music.isFreeStreamable()) {
                validSongCount++
            }
        }
        updateHeader(validSongCount)
        // Page-load timing is finished only for lists shown with checkboxes.
        if (mFragmentArgs.isShowCheckbox()) {
            startPageLoad("DATA_RENDER_COST")
            finishPageLoad("SONGLIST_DETAIL_NEW", listId)
        }
        // setMusics runs after the size comparison above, so that comparison still sees the
        // previous song count.
        mAdapter.setMusics(musicKwList.list)
        // Only first-page loads auto-play. autoPlay is not cleared here, so a later first-page
        // load, such as a retry or shuffle reload, plays initialPosition again.
        if (!isLoadMore && autoPlay) {
            onPlayerEvent(initialPosition)
        }
    }

    /**
     * Plays the adapter's whole list from position. A position outside the list does nothing.
     */
    override fun onPlayerEvent(position: Int) {
        val list = mAdapter.getMusics()
        val music = list.getOrNull(position)
        music?.let {
            // The VIP check runs only when isAllowEdit is set; if it fails, nothing plays and
            // nothing is stored.
            if (mFragmentArgs.isAllowEdit()) {
                if (!vipDialog.canPlay(
                        activity, true,
                        R.string.dialog_vip_open_listen_quality_tips,
                        false,
                        "vipcontent_vipsong_play"
                    )
                ) {
                    return
                }
            }
            PlayController.getInstance().play(list, position)
            val item = listItem
            // Stores the id of the list being played for song lists and albums, and an empty
            // string for any other item type.
            PreferenceStore.putString(
                "appconfig", "key_pre_play_list_from",
                if (item is SongListInfo || item is AlbumInfo) item?.id.toString() else "", true
            );
        }
    }

    fun setSourceId(sourceId: String?) {
        this.sourceId = sourceId
    }

    fun getEventName(): String {
        return when (tabIndex) {
            TabIndex.FIVEONE -> "click_AlbumDetail_Music"
            TabIndex.HIRES -> "click_AlbumDetail_Music"
            else -> "click_MusicListDetail_Music"
        }
    }

    fun getPlayAllEventName(): String {
        return when (tabIndex) {
            TabIndex.FIVEONE -> "click_AlbumDetail_PlayAll"
            TabIndex.HIRES -> "click_AlbumDetail_PlayAll"
            else -> "click_MusicListDetail_PlayAll"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getPageLoadReporter(savedInstanceState)
        // When the arguments hold no preferences, defaults are used.
        val args = arguments?.getParcelable<MusicListPreferences>("KEY_ARGS")
        mFragmentArgs = args ?: MusicListPreferences()
        autoPlay =
            if (savedInstanceState == null)
                // Auto-play is requested either by the explicit argument or by the preferences'
                // isShowLike flag.
                arguments?.getBoolean("key_autoS_play") == true || mFragmentArgs.isShowLike()
            else false
        listItem = arguments?.getSerializable("keyInfo") as? BaseQukuItem
        listItem?.let {
            listId = it.id
            listIdText = it.id.toString()
            listClass = it.name
        }
        initialPosition = mFragmentArgs.getSortType()
        // Sibling fragments under the same parent share one view model instance, keyed by class.
        val root = parentFragment?.viewModelStore ?: viewModelStore
        mViewModel = ViewModelProvider(
            root,
            OnlineMusicListViewModel.createFactory(listItem ?: BaseQukuItem(), mFragmentArgs.isShowCount())
        )[OnlineMusicListViewModel::class.java]
        Logger.info("OnlineMusicListFragment", "mViewModel ${mViewModel.hashCode()}");
        // The first load starts here, before the view exists; its state reaches the UI once
        // initData starts collecting.
        mViewModel.loadSongs(false, true)
        // Until this runs, tabIndex is null and the page-type and event-name getters fall back to
        // their else branches.
        resolveTabIndex()
    }

    /**
     * Detaches the observers here rather than in onDestroyView, so they stay registered for the
     * whole fragment lifetime.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().detach(EventKeys.OBSERVER_PLAY_CONTROL, playerListener)
        EventBus.getInstance().detach(EventKeys.OBSERVER_DOWNLOAD, downloadObserver)
        EventBus.getInstance().detach(EventKeys.OBSERVER_LIST, favoriteObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must come first, because the collector started in initData uses mStateUtils
        // and the adapter.
        initViews(view)
        initData()
    }

    /**
     * 根据name判断当前在哪个TAB
     */
    fun resolveTabIndex() {
        // The checks run in order and the first match wins. A path containing both the vinyl and
        // Hi-Res titles gives VINYL, and a path matching none of them also gives VINYL.
        val path = getSourceType().generatePath(true)
        val vinyl = KwApp.getInstance().getString(R.string.home_vinyl_music_title)
        val surround = KwApp.getInstance().getString(R.string.home_surround_title)
        val hires = KwApp.getInstance().getString(R.string.home_hires_title)
        val songlist = KwApp.getInstance().getString(R.string.home_songlist_title)
        tabIndex =
            when {
                path.contains(vinyl) -> {
                    TabIndex.VINYL
                }
                path.contains(surround) -> {
                    TabIndex.FIVEONE
                }
                path.contains(hires) -> {
                    TabIndex.HIRES
                }
                path.contains(songlist) -> {
                    TabIndex.VIPSONG
                }
                else -> TabIndex.VINYL
            }
    }

    companion object
}
