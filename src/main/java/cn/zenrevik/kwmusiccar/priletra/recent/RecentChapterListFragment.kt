/*
 * Shows the recent-chapter list held by PrileTraRecentListViewModel and opens a book's detail
 * screen when an item is tapped. onCreate resolves the NavController, onContentViewCreated binds
 * the views and the back button, and onViewCreated starts loading. The load coroutine requests the
 * list and then maps each emitted state onto the LoadStateView: loading, empty, or a populated
 * RecyclerView. The retry callback reruns the same load. Layout resources and layout managers both
 * switch between portrait and landscape variants.
 */
package cn.zenrevik.kwmusiccar.priletra.recent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.bean.RecentBean
import cn.zenrevik.kwmusiccar.ui.LoadStateView
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.statistics.SourceType
import decoration.SpaceItemDecoration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import recentchapter.OnRecentClickListener
import recentchapter.RecentChapterAdapter

class RecentChapterListFragment: BaseKuwoFragment(), LoadStateView.OnRetryListener {
    
    /**
     * Scoped to this fragment, so the same instance survives view recreation while the fragment
     * lives.
     */
    private val mViewModel: PrileTraRecentListViewModel by lazy {
        ViewModelProvider(this, PrileTraRecentListViewModel.getFactory()).get(PrileTraRecentListViewModel::class.java)
    }
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mStateUtils: LoadStateView
    private lateinit var mNavController: NavController
    private var mLoadJob: Job? = null
    
    /**
     * The layout is chosen once at construction, based on orientation at that moment.
     */
    init {
        setContentLayoutId(
            if (DeviceUtils.isPortrait()) {
                R.layout.priletra_recent_chapter_list_fragment_portrait
            } else {
                R.layout.priletra_recent_chapter_list_fragment
            }
        )
    }
    
    override fun onContentViewCreated(inflater: LayoutInflater, view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(inflater, view, savedInstanceState)
        mRecyclerView =view.findViewById(R.id.recycler)
        mStateUtils =LoadStateView(view, this)
        // Relies on mNavController, which is set in onCreate before any view exists.
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            mNavController.popBackStack()
        }
    }
    
    override fun onRetry() {
        loadChapterList()
    }
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mNavController = NavHostFragment.findNavController(this)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadChapterList()
    }
    
    
    private fun showChapterList(chapterList: List<RecentBean>) {
        val context = this@RecentChapterListFragment.context
        // Guards against a state arriving after the fragment has been detached.
        if (context == null || !this@RecentChapterListFragment.isAdded) return
        
        // Portrait uses a three-column grid, and other orientations use a single horizontal row.
        val layoutManager: RecyclerView.LayoutManager =
            if (DeviceUtils.isPortrait()) {
                KwGridLayoutManager(context, 3)
            } else {
                KwLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
        
        mRecyclerView.layoutManager = layoutManager
        // Adding the decoration only once prevents spacing from accumulating when the list is
        // shown again.
        if (mRecyclerView.itemDecorationCount == 0) {
            mRecyclerView.addItemDecoration(SpaceItemDecoration())
        }
        
        // A new adapter is built for each emitted list instead of updating an existing one.
        val adapter = RecentChapterAdapter(context, chapterList)
        mRecyclerView.adapter = adapter
        
        adapter.setOnItemClickListener(object : OnRecentClickListener {
            override fun onItemClick(recentBean: RecentBean) {
                try {
                    // 跳转到详情页面
                    val noTypeName =
                        SourceType.makeNoEmptyStr(recentBean.bookName)
                    val bundle = createArguments(
                        noTypeName,
                        SourceType.makeSourceTypeWithRoot(sourceType).appendChild(noTypeName)
                    )
                    
                    val bookId =recentBean.bookId
                    bundle.putLong("id", bookId)
                    bundle.putString("title",recentBean.bookName)
                    bundle.putString("img",recentBean.img)
                    // popUpTo the detail destination inclusive removes any existing detail screen
                    // first, so repeated taps do not stack detail pages.
                    val options = NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.PrileTraDetailFragment, true).build()
                    mNavController.navigate(R.id.action_recent_to_detailFragment, bundle, options)
                    
                } catch (throwable: Throwable) {
                    Logger.d("RecentChapterListFragment", "跳转异常：" + throwable.message)
                }
            }
        })
    }
    
    private fun loadChapterList(){
        // Cancelling the previous job avoids two collectors reacting to the same states after a
        // retry.
        mLoadJob?.cancel()
        // Tied to the view lifecycle, so collection stops when the view is destroyed.
        mLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            mViewModel.loadRecentChapterList()
            // collectLatest drops handling of an older state when a newer one arrives. Other
            // status values are ignored.
            mViewModel.state.collectLatest { state ->
                // 状态 1 为加载中，2 为加载完成
                when (state.status) {
                    1 -> {
                        mStateUtils.showLoading()
                    }
                    2 -> {
                        mStateUtils.hideState()
                        // A completed load with a null or empty list shows the empty state instead
                        // of the list.
                        if (state.chapters.isNullOrEmpty()){
                            mStateUtils.showEmpty()
                        } else {
                            showChapterList(state.chapters)
                        }
                    }
                }
            }
        }
        
    }
}
