/*
 * Runs a reduced player screen with a billboard list and a search box, each backed by its own
 * BasicModeMusicAdapter, and hands playback to BasicModePlayHelper. onCreate enables BasicMode,
 * builds the lists and search view, then collects the view model's billboard and search flows into
 * those adapters before asking for billboard data. Tapping a row toggles playback of that track,
 * or shows a toast when it can't play here. Taps that find no item, and the full-mode button, open
 * the privacy dialog, and agreeing clears the BasicMode flag and replaces this screen with
 * WelcomeActivity. onDestroy cancels collection, releases the helper and removes the listeners
 * that onCreate added.
 */
package cn.zenrevik.kwmusiccar.basic

import android.annotation.SuppressLint
import android.content.ComponentCallbacks
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.basicmode.ui.BasicModeMusicAdapter
import app.basicmode.ui.BasicModeMusicPlayHelper as BasicModePlayHelper
import cn.zenrevik.base.bean.Music
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.basic.player.BasicModePlayState
import cn.zenrevik.kwmusiccar.ui.BaseActivity
import cn.zenrevik.kwmusiccar.ui.PrivacyPolicy
import cn.zenrevik.kwmusiccar.ui.WelcomeActivity
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import event.EventBus
import app.delegate.ModuleFacade
import app.ui2.copyIntentData
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.player.RecordListener
import logging.Logger
import mode.BasicMode
import observer.ObserverType
import playable.BasicPlayableChecker
import cn.zenrevik.base.util.DeviceInfo
import app.activity.ToastUtil

class BasicModeActivity : BaseActivity() {
    /**
     * billboardGroup and searchList are shown in turn: touching the search box shows the search
     * list, and clearSearchInput brings the billboard back.
     */
    private var billboardGroup: View? = null
    private var billboardList: RecyclerView? = null
    private var searchList: RecyclerView? = null
    private var searchEdit: EditText? = null
    private var searchClearView: View? = null

    private lateinit var viewModel: BasicModeViewModel
    /**
     * Holds only the billboard collection. The search collection is not kept and ends with
     * lifecycleScope.
     */
    private var prepareJob: Job? = null

    private var billboardAdapter: BasicModeMusicAdapter? = null
    private var searchAdapter: BasicModeMusicAdapter? = null

    /**
     * A missing list gives position -1. Whenever the adapter or getItem yields null, the tap opens
     * the privacy dialog instead of playing.
     */
    private val billboardClickListener = View.OnClickListener { view ->
        val position = billboardList?.getChildLayoutPosition(view) ?: -1
        billboardAdapter?.getItem(position)?.also { musicInfo ->
            if (BasicPlayableChecker.isPlayable(musicInfo)) {
                // Tapping the track that is already playing stops it. Any other tap plays the
                // whole billboard list from that position, so the helper can track indexes in it.
                if (BasicModePlayHelper.isPlaying(musicInfo)) {
                    BasicModePlayHelper.stop()
                } else {
                    BasicModePlayHelper.play(billboardAdapter?.musicList, position)
                }
            } else {
                // 该歌曲暂不支持播放
                ToastUtil.postToastForced("该歌曲需要进入完整功能模式后播放")
            }
        } ?: showPrivacyPolicy()
    }

    private val searchClickListener = View.OnClickListener { view ->
        val position = searchList?.getChildLayoutPosition(view) ?: -1
        // Search rows are also refused when starFlag is 1, a check the billboard listener does not
        // make.
        searchAdapter?.getItem(position)?.also { musicInfo ->
            if (!BasicPlayableChecker.isPlayable(musicInfo) || musicInfo.starFlag == 1) {
                // 该资源（歌曲）暂不支持播放
                ToastUtil.postToastForced("该资源需要进入完整功能模式后播放")
            } else {
                if (BasicModePlayHelper.isPlaying(musicInfo)) {
                    BasicModePlayHelper.stop()
                } else {
                    // The SEARCH play type tells refreshItemHolder later which list holds the
                    // playing row.
                    BasicModePlayHelper.play(searchAdapter?.musicList, position, BasicModeMusicPlayType.SEARCH)
                }
            }
        } ?: showPrivacyPolicy()
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Empty text clears the results without searching. Any other text searches on every edit,
        // so typing "abc" one key at a time calls doSearch for "a", "ab" and "abc". A null
        // Editable only hides the clear icon.
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                if (TextUtils.isEmpty(it)) {
                    searchAdapter?.let { adapter -> adapter.setData(ArrayList<Music>()) }
                } else {
                    viewModel.doSearch(it.toString())
                }
            } ?: run { searchClearView?.visibility = View.GONE }
        }
    }

    /**
     * On the first press the billboard is swapped for the search list and the clear icon appears.
     * Returning false lets the EditText still take focus and place the cursor.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val searchTouchListener = View.OnTouchListener { _, event ->
        if (event?.action == MotionEvent.ACTION_DOWN) {
            billboardGroup?.visibility = View.GONE
            searchList?.visibility = View.VISIBLE
            searchClearView?.visibility = View.VISIBLE
        }
        return@OnTouchListener false
    }

    /**
     * Registered on the application in onCreate and unregistered in onDestroy. Any configuration
     * change empties the search box and hides the keyboard.
     */
    private val configurationCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            clearSearchInput()
            hideSoftInput()
        }

        override fun onLowMemory() {}
    }

    /**
     * Registered on EventBus under RECORD in onCreate. It passes each record toggle, with its
     * start flag, to ModuleFacade.
     */
    private val playerListener = object : RecordListener {
        override fun onRecordToggled(start: Boolean) {
            ModuleFacade.impl.onBasicModeChanged(this@BasicModeActivity, start)
        }

        override fun onRecordFinished() {}
    }

    /**
     * Resets the search state in the same way when the activity itself receives the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        clearSearchInput()
        hideSoftInput()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getInstance().register(ObserverType.RECORD, playerListener)
        setContentView(R.layout.activity_basic_mode)
        // Must run before the lists are built so the play state listener is in place before any
        // tap can start playback.
        setupBasicMode()
        findViewById<View>(R.id.perfect_mode).setOnClickListener { showPrivacyPolicy() }
        initBillboardList()
        initSearchView()
        // Creates viewModel, which is lateinit, so it has to come before requestBillBoardMusic
        // below, or that call would throw.
        observeViewModel()
        viewModel.requestBillBoardMusic() // 加载榜单数据

        KwApp.getInstance().registerComponentCallbacks(configurationCallbacks)
        onReady()
        ModuleFacade.impl.onActivityCreate(
            this@BasicModeActivity,
            savedInstanceState
        )
    }

    override fun onDestroy() {
        PrivacyPolicy.suppressPolicy()
        KwApp.getInstance().unregisterComponentCallbacks(configurationCallbacks)
        releaseResources()
        // Listeners are removed here in the reverse places to where onCreate added them, before
        // super.onDestroy.
        EventBus.getInstance().unregister(ObserverType.RECORD, playerListener)
        super.onDestroy()
    }

    private fun setupBasicMode() {
        BasicMode.INSTANCE.setEnabled(true)
        BasicModePlayHelper.init(this)
        // Only PLAYING and STOP redraw rows. Every other state is ignored.
        BasicModePlayHelper.stateListener = {
            when (it) {
                BasicModePlayState.PLAYING, BasicModePlayState.STOP -> {
                    refreshPlayingItemsAll()
                }

                else -> {}
            }
        }
    }

    private fun clearBasicModeFlag() {
        BasicMode.INSTANCE.setEnabled(false)
    }

    private fun onReady() {}

    private fun startWelcomeActivity() {
        // Carries this activity's intent data over to WelcomeActivity, then finishes so going back
        // does not return to this screen.
        Intent(this, WelcomeActivity::class.java).apply { this@BasicModeActivity.copyIntentData(this) }.also {
            startActivity(it)
            finish()
        }
    }

    private fun initBillboardList() {
        billboardGroup = findViewById(R.id.billboard_group)
        billboardList = findViewById(R.id.music_list)

        billboardList?.apply {
            layoutManager = LinearLayoutManager(this@BasicModeActivity, LinearLayoutManager.VERTICAL, false)
            billboardAdapter = BasicModeMusicAdapter(billboardClickListener)
            adapter = billboardAdapter
        }
    }

    private fun observeViewModel() {
        DeviceInfo.init(this)
        // collectLatest drops work on a list that is still being applied as soon as a newer one
        // arrives.
        viewModel = ViewModelProvider(this)[BasicModeViewModel::class.java]
        prepareJob = lifecycleScope.launch {
            viewModel.musicFlow.collectLatest {
                billboardAdapter?.setData(it)
            }
        }
        lifecycleScope.launch {
            viewModel.sharedSearchEvents.collectLatest {
                searchAdapter?.setData(it)
            }
        }
    }

    private fun initSearchView() {
        searchClearView = findViewById(R.id.search_clear_img)
        searchClearView?.setOnClickListener {
            searchClearView?.visibility = View.GONE
            clearSearchInput()
            hideSoftInput()
        }

        searchEdit = findViewById<EditText>(R.id.search_title_edit)
        searchEdit?.apply {
            addTextChangedListener(searchTextWatcher)
            setOnTouchListener(searchTouchListener)
        }

        searchList = findViewById(R.id.basic_search_widget)
        searchList?.apply {
            layoutManager = LinearLayoutManager(this@BasicModeActivity, LinearLayoutManager.VERTICAL, false)
            searchAdapter = BasicModeMusicAdapter(searchClickListener, BasicModeMusicPlayType.SEARCH)
            adapter = searchAdapter
        }

        // setText("") here fires the watcher with empty text. That path only clears the adapter
        // and never touches viewModel, which is still uninitialised at this point.
        clearSearchInput()
        hideSoftInput()
    }

    private fun clearSearchInput() {
        searchEdit?.apply {
            setText("")
            clearFocus()
        }
        // Also drops old results so that reopening the search list starts empty.
        searchAdapter?.setData(ArrayList<Music>())
        billboardGroup?.visibility = View.VISIBLE
        searchList?.visibility = View.GONE
    }

    private fun hideSoftInput() {
        searchEdit?.also { editText ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            // The flag 0 hides the keyboard with no extra conditions.
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    /**
     * Both the old and the new row are redrawn. Moving from index 2 to 5 refreshes row 2 to show
     * it stopped and row 5 to show it playing.
     */
    private fun refreshPlayingItemsAll() {
        refreshItemHolder(BasicModePlayHelper.previousIndex)
        refreshItemHolder(BasicModePlayHelper.currentIndex)
    }

    /**
     * A negative index means there is no such row and is skipped. Only the list that matches
     * playType gets its visible holder refreshed. If that row is off screen,
     * findViewHolderForAdapterPosition returns null and nothing happens until it binds. The other
     * adapter is fully rebound instead.
     */
    private fun refreshItemHolder(index: Int) {
        if (index < 0) return
        val type = BasicModePlayHelper.playType
        if (type == BasicModeMusicPlayType.SEARCH) {
            (searchList?.findViewHolderForAdapterPosition(index) as? BasicModeMusicViewHolder)?.refreshPlayState(index)
            billboardAdapter?.notifyDataSetChanged()
        }
        if (type == BasicModeMusicPlayType.BILLBOARD) {
            (billboardList?.findViewHolderForAdapterPosition(index) as? BasicModeMusicViewHolder)?.refreshPlayState(index)
            searchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs from onDestroy while viewModel is already initialised. It stops both the view model's
     * work and billboard collection before the helper is released.
     */
    private fun releaseResources() {
        viewModel.cancelJob()
        prepareJob?.cancel()
        prepareJob = null
        BasicModePlayHelper.release()
        searchEdit?.removeTextChangedListener(searchTextWatcher)
    }

    private fun showPrivacyPolicy() {
        PrivacyPolicy.setSkipPrivacy(false)
        // Only agreement leaves basic mode. Disagreeing just logs, and the activity stays as it
        // is.
        PrivacyPolicy.showPrivacyIfNeeded(this, object : PrivacyPolicy.PolicyListener {
            override fun onAgreed() {
                Logger.info(TAG, "AppPrivacyPolicy onAgree")
                clearBasicModeFlag()
                startWelcomeActivity()
            }

            override fun onDisagreed() {
                Logger.info(TAG, "AppPrivacyPolicy onDisAgree")
            }
        })
    }

    companion object {
        private const val TAG = "BasicModeActivity"
    }
}
