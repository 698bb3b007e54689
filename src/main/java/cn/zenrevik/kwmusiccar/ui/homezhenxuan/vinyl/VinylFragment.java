/*
 * Shows a grid of vinyl albums with a tappable header image, loads them through VinylPresenter and
 * opens VinylMusicFragment for a tapped album. The constructor picks a vertical or landscape
 * content layout. onViewCreated wires the title, header, RecyclerView and adapter, and
 * onFirstVisible builds the LoadStateView, attaches this view to the presenter and starts the
 * first load. Results come back through onSuccess, which appends to the adapter, or through
 * onLoadStateChanged, which maps a numeric state to an empty, network-error or server-error view.
 * updateLoginState recolours the page for the dark or light skin, and reportPageIn and
 * reportPageOut share startTime to log how long the page was shown.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinyl;

import app.delegate.ModuleFacade;
import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;
import app.skin.SkinManager;
import app.vinyl.VinylListAdapter;
import stats.StatisticsReporter;
import tracking.PageTracker;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ContextUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinylmusic.VinylMusicFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import baseadapter.BaseListAdapter;
import app.activity.AutoFitGridManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import tracking.ScrollStatistics;
import navigation.BundleUtils;
import navigation.NavManager;
import imageloader.ImageLoader;
import page.FragmentHelper;
import page.PageCallback;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 发烧黑胶页面
 */
public class VinylFragment extends BaseMvpFragment<VinylView, VinylPresenter>
        implements VinylView, PageCallback {

    private RecyclerView recyclerView;

    /**
     * 黑胶列表的Adapter
     */
    private VinylListAdapter adapter;

    private LoadStateView stateView;
    private ImageView headImage;

    /**
     * Used only for the header image; updateLoginState adds the target size from the header's
     * width and height at load time.
     */
    private final KwRequestOptions requestOptions = new KwRequestOptions()
            .encodeFormat(KwRequestOptions.CompressFormat.PNG)
            .encodeQuality(80)
            .skipMemoryCache(true)
            .dontAnimate()
            .sizeMultiplier(1.0f)
            .decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);

    /**
     * The layout is fixed when the instance is built, from the orientation reported at that
     * moment.
     */
    public VinylFragment() {
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_vinyl_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_vinyl);
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The orientation flag is passed on so the adapter is built for the same vertical or
        // landscape mode as the content layout.
        adapter = new VinylListAdapter(this, DeviceUtils.isVerticalScreen());
        adapter.setOnItemClickListener((listAdapter, position) -> onAlbumClick(listAdapter, position));
    }

    /**
     * 点击专辑后的回调
     *
     * @param listAdapter 被点击的列表Adapter
     * @param position    点击的位置
     */
    private void onAlbumClick(BaseListAdapter listAdapter, int position) {
        // Items that are not VinylAlbumInfo are ignored, so a click on any other item type does
        // nothing.
        if (listAdapter.getItem(position) instanceof VinylAlbumInfo) {
            VinylAlbumInfo albumInfo = (VinylAlbumInfo) listAdapter.getItem(position);
            // A new SourceType rooted at this page's source is built, and the album name is
            // appended only when it is non-null. The same path is used for the opened page and the
            // click statistics.
            SourceType vinylSourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            if (albumInfo.getName() != null) {
                vinylSourceType.appendChild(albumInfo.getName());
            }
            // The album object travels to VinylMusicFragment under the key "vinylItem". The title
            // is the album name and may be null.
            NavManager.navigateToFragmentWithArgs(VinylMusicFragment.class,
                    BundleUtils.newBuilder().setTitle(albumInfo.getName()).setSourceType(vinylSourceType)
                            .put("vinylItem", albumInfo).build());

            // The click event is sent after navigation starts, under the child path. elem_id is
            // the album id as a decimal string, for example 1234 becomes "1234".
            Map<String, String> param = new HashMap<>();
            param.put("EVENT_NAME", "click_VinylMusic_Album");
            param.put("page_id", getPageType());
            param.put("elem_name", albumInfo.getName());
            param.put("elem_id", Long.toString(albumInfo.getId()));
            StatisticsReporter.sendEvent(vinylSourceType.generatePath(), "OPEN_PAGE", param);
        }
    }

    /**
     * 根据自适应网格的回调更新封面尺寸
     */
    private void setItemSize(Integer itemWidth) {
        // AutoFitGridManager is created in initRecyclerView, before initAdapter runs in
        // onViewCreated, so this callback can arrive while adapter is still null. Covers are
        // square, with width and height both itemWidth.
        if (adapter != null) {
            adapter.setCoverSize(itemWidth, itemWidth);
        }
    }

    /**
     * 当加载失败时,点击重试的回调
     */
    private void onRetry() {
        // Reloads the whole list. onSuccess appends to the adapter rather than replacing its data.
        presenter.loadAlbums();
    }

    /**
     * 显示发烧黑胶描述弹窗
     */
    private void showDescDialog(View view) {
        // Opened by tapping the header image. The dialog has a single close button and a null
        // callback.
        DialogUtils.showSingleButtonDialog(getContext(), false,
                getString(R.string.vinyl_des_title), getString(R.string.vinyl_des),
                getString(R.string.dialog_close), null);
    }

    @Override
    public void registerListeners() {
        FragmentHelper.registerListeners(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View view = getRootView();
        if (view != null) {
            // stateView exists only if a root view is available, which is why every other use
            // checks it for null.
            stateView = new LoadStateView(view, () -> onRetry());
        }
        // The view is attached before loading because notifySuccess drops results while getView()
        // is null.
        presenter.attachView(this);
        presenter.loadAlbums();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContextUtils.release(getContext());
    }

    @Override
    public void onSuccess(List<VinylAlbumInfo> albumList) {
        if (stateView != null) {
            stateView.hideState();
        }
        // Appends to whatever the adapter already holds. adapter is set in onViewCreated.
        adapter.appendData(albumList);
    }

    @Override
    public void onLoadStateChanged(int state) {
        // State changes that arrive before stateView exists are ignored.
        if (stateView == null) {
            return;
        }
        stateView.hideState();
        // 3 shows the empty view, which the presenter sends for an empty list. 2 shows the network
        // error. Any other value, for example 5, shows the server error.
        if (state == 3) {
            stateView.showEmpty();
        } else if (state == 2) {
            stateView.showNetworkError();
        } else {
            stateView.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isDark) {
        super.updateLoginState(isDark);
        // The header uses one of four drawables chosen by orientation and darkness. For example,
        // landscape with the dark skin gives icon_vinyl_head_left_deep.
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(
                isDark ? R.color.deep_background : R.color.main_background_color), getRootView());
        if (headImage != null) {
            int resId;
            if (DeviceUtils.isVerticalScreen()) {
                resId = isDark ? R.drawable.icon_vinyl_ver_deep : R.drawable.icon_vinyl_ver;
            } else {
                resId = isDark ? R.drawable.icon_vinyl_head_left_deep : R.drawable.icon_vinyl_head_left;
            }
            // The override size is the header's laid-out width and height at the moment of this
            // call.
            ImageLoader.with(KwApp.getInstance())
                    .load(resId)
                    .apply(requestOptions.override(headImage.getWidth(), headImage.getHeight()))
                    .into(headImage);
        }
        // adapter is null when this runs before initAdapter, so its text colour is then left
        // alone.
        if (adapter != null) {
            adapter.setDeepText(isDark);
        }
        // The module's skin handler is told after this page's own views are recoloured.
        ModuleFacade.impl.getSkinHandler().onSkinChanged(this, isDark);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseParams(savedInstanceState, getArguments());
        // The view helper and its source type are set up only in landscape.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        TextView text = view.findViewById(R.id.text_title);
        text.setText(KwApp.getInstance().getString(R.string.home_vinyl_music_title));
        LinearLayout searchLayout = view.findViewById(R.id.iv_search);

        ViewUtils.setVisibility(View.GONE, searchLayout);
        headImage = view.findViewById(R.id.img_head);
        // In vertical mode the header is hidden unless the screen config is enabled. It still gets
        // a click listener and skin image loads either way.
        if (DeviceUtils.isVerticalScreen() && !ModuleFacade.impl.getScreenConfig().isEnabled()) {
            ViewUtils.setVisibility(View.GONE, headImage);
        }
        headImage.setOnClickListener(view1 -> showDescDialog(view1));
        // The RecyclerView is built before the adapter, which is why setItemSize checks adapter
        // for null.
        this.recyclerView = initRecyclerView(view, R.id.rv_content);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change is reported under the "VINYL_LIST" tag with the new
                // state value.
                ScrollStatistics.instance.report(2, "VINYL_LIST", newState);
            }
        });
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Applies the current skin once the header and adapter exist.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isHorizontal) {
        // A decoration from the module provider is preferred. The grid decoration from
        // DecorationFactory is used only when the provider returns null.
        RecyclerView.ItemDecoration decoration = ModuleFacade.impl.getDecorationProvider().createDecoration(0, isHorizontal);
        if (decoration != null) {
            return decoration;
        }
        return DecorationFactory.createGridDecoration(isHorizontal);
    }

    @Override
    protected RecyclerView initRecyclerView(View parentView, int rvId) {
        RecyclerView recyclerView = parentView.findViewById(rvId);
        boolean horizontal = DeviceUtils.isHorizontalScreen(true, KwApp.getInstance());
        // In auto-fit mode the left and right padding both equal the column spacing. In landscape
        // the parent's side padding is cleared, and AutoFitGridManager reports the computed item
        // width through setItemSize.
        if (ModuleFacade.impl.isAutoFitGrid()) {
            int columnSize = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(columnSize,
                    recyclerView.getPaddingTop(), columnSize, recyclerView.getPaddingBottom());
            if (horizontal) {
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof View) {
                    View parentView1 = (View) parent;
                    parentView1.setPadding(0, parentView1.getPaddingTop(), 0, parentView1.getPaddingBottom());
                }
            }
            int columnWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int rowSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, columnWidth, columnSize, rowSpace, itemWidth -> setItemSize(itemWidth));
        } else {
            // Without auto-fit, a grid layout manager and an optional decoration are set directly.
            recyclerView.setLayoutManager(createLayoutManager(horizontal));
            RecyclerView.ItemDecoration decoration = createItemDecoration(horizontal);
            if (decoration != null) {
                recyclerView.addItemDecoration(decoration);
            }
        }
        // The hook runs on both paths, after layout setup.
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @NonNull
    @Override
    protected GridLayoutManager createLayoutManager(boolean isHorizontal) {
        if (ModuleFacade.impl.getScreenConfig().isEnabled()) {
            return GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isHorizontal);
        }
        return GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isHorizontal);
    }

    @Override
    protected VinylPresenter createPresenter() {
        return new VinylPresenter();
    }

    @Override
    public String getPageType() {
        return "VinylMusic";
    }

    /**
     * Hiding puts the state view back to loading while the list is empty. Only onSuccess or
     * onLoadStateChanged clear it.
     */
    @Override
    public void onHide() {
        if (stateView != null && (adapter == null || adapter.getItemCount() == 0)) {
            stateView.showLoading();
        }
    }

    @Override
    protected void reportPageIn() {
        // The page-in log and the current page path are set only when the page name is non-empty.
        // The path is null when there is no source type.
        PageTracker.onPageShown(getPageType());

        if (!TextUtils.isEmpty(getPageName())) {
            SourceType type = getSourceType();
            String item = type != null ? type.generatePath(true) : null;
            String pageType = getPageType();
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageIn, item, pageType, "", "", -1L, getSchemeKey());
            StatisticsReporter.setCurrentPagePath(item);
        }

        // startTime is always recorded, and reportPageOut subtracts it. For example, 1000 at
        // page-in and 61000 at page-out gives 60000 ms.
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageStartTime(startTime);
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType type = getSourceType();
            String item = type != null ? type.generatePath(true) : null;
            String pageType = getPageType();
            long time = SystemClock.elapsedRealtime() - startTime;
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageOut, item, pageType, "", "", time, getSchemeKey());
        }

        // The current page path is cleared even when no page-out log was sent.
        StatisticsReporter.setCurrentPagePath(null);
    }
}
