/*
 * Shows a vinyl album's detail page: a header with name, artist, cover and description, a track
 * list, and play-all and collect buttons. The fragment is the view for VinylMusicPresenter.
 * onCreate reads the album from the arguments and hands it to the presenter, and onFirstVisible
 * attaches the view and starts the detail and collect-state loads. Results return through
 * showAlbumDetail, onLoadStateChanged and updateCollectButton. While the fragment lives, event-bus
 * observers for playback, downloads and vinyl refreshes repaint the list or re-query the collect
 * state. Layouts and several branches differ between vertical and landscape screens, as reported
 * by DeviceUtils.isVerticalScreen.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinylmusic;

import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.delegate.ModuleFacade;
import app.player.event.EmptyPlayerListener;
import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;
import app.activity.NoOpMusicListener;
import app.skin.SkinManager;

import stats.StatisticsReporter;
import tracking.PageTracker;

import baseadapter.BaseListAdapter;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumDetailInfo;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.bean.vinylquku.VinylMusicInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.ScrollExpandTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.PlayPermissionChecker;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.statistics.SourceType;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import app.activity.PlayController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import blur.FastBlurProcessor;

import listener.OffsetChangedListener;

import download.DownloadStateInfo;

import userinfo.UserInfoHelper;

import vinyl.VinylManager;
import vinyl.VinylRefreshListener;

import vinyladapter.VinylMusicAdapter;

import imageloader.ImageLoader;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import page.FragmentHelper;
import page.PageCallback;

/**
 * The generic arguments tie the base fragment to VinylMusicView and VinylMusicPresenter, so the
 * inherited presenter field has the concrete presenter type used throughout.
 */
public class VinylMusicFragment extends ImmerseStatusBarFragment<VinylMusicView, VinylMusicPresenter> implements VinylMusicView, PageCallback {

    private RecyclerView mRecyclerView;
    private VinylMusicAdapter mAdapter;
    private RelativeLayout headerLayout;
    private TextView tvBack;
    private TextView textName;
    private TextView tvAlbumArtist;
    /**
     * Album passed in under the "vinylItem" argument; its id and name feed every statistics event
     * and the collect checks, and the header text and cover are only filled when it is non-null.
     */
    private VinylAlbumInfo mAlbumInfo;
    private LoadStateView mLoadStateView;
    private ScrollExpandTextView albumDescribe;
    private View llPlay;
    private View llCollect;
    private IconFontTextView ivLike;
    private TextView tvCollect;
    private TextView tvPlayAll;
    private View fl_content;
    private View left_header;
    private View ivCollect;
    private CommonRefreshLayout refreshLayout;
    private AppBarLayout appbar;
    private View textTitle;
    private View headerBg;
    private ImageView ivHeaderBg;

    /**
     * Runs on vinyl-manager refresh events and only re-queries whether this album is collected.
     */
    private VinylRefreshListener mVinylRefreshListener = this::onUserChanged;
    private PlayPermissionChecker mDialog = new PlayPermissionChecker();
    /**
     * Logs every cache start but redraws the list only when the state is Finished, so rows pick up
     * their downloaded state once the file is complete.
     */
    private MusicCacheListener mDownloadObserver = new NoOpMusicListener() {
        @Override
        public void onCacheStart(DownloadStateInfo dmi) {
            Log.e("IDownloadMgrObserver", dmi.music.name + " " + dmi.state);
            DownloadState state = dmi.state;
            if (state == DownloadState.Finished) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Redraws the whole list on pause, track change and removal so row highlighting follows the
     * player.
     */
    private KaraokePlayerListener mPlayObserver = new EmptyPlayerListener() {

        @Override
        public void onPaused() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicChanged(Music music) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicRemoved(Music music) {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The layout is picked once, at construction, from the screen orientation; the vertical layout
     * holds the collapsing app bar views used later in onViewCreated.
     */
    public VinylMusicFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_vinylmusic_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_vinylmusic);
        }
    }

    /**
     * Must run before mRecyclerView.setAdapter in onViewCreated; every row click goes to
     * onSongClick, and psrc is the page's source path.
     */
    private void initAdapter() {
        mAdapter = new VinylMusicAdapter();
        mAdapter.setPsrc(SourceType.makeSourceTypeWithRoot(getSourceType()).generatePath());
        mAdapter.setOnItemClickListener(this::onSongClick);
    }

    /**
     * Replaces the playlist with the whole adapter list and starts at position i; for example,
     * tapping the third row (i = 2) plays from songs.get(2) and keeps the other songs queued. The
     * click is then logged only when i is in range and the song has a name.
     */
    private void onSongClick(BaseListAdapter baseListAdapter, int i) {
        List<Music> songs = mAdapter.getMusicList();
        // Playback starts before the bounds check below; that check guards only the statistics
        // block.
        PlayController.getInstance().replacePlaylistAndPlay(songs, i);
        mAdapter.notifyDataSetChanged();
        if (songs != null && i >= 0 && i < songs.size()) {
            Music m = songs.get(i);
            if (m != null && !TextUtils.isEmpty(m.name)) {
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(m.name);
                Map<String, String> params1 = new HashMap<>();
                params1.put("EVENT_NAME", "click_AlbumDetail_Music");
                params1.put("page_id", getPageName());
                params1.put("elem_name", m.name);
                params1.put("elem_id", Long.toString(m.musicRid));
                params1.put("list_id", Long.toString(mAlbumInfo.getAlbumId()));
                StatisticsReporter.logClick(sourceType.generatePath(true), "PLAY", params1);
            }
        }
    }

    private void onUserChanged() {

        refreshCollectState();
    }

    /**
     * Retry action for the load-state view created in onFirstVisible; it reruns the detail request
     * only, not the collect-state query.
     */
    private void retryLoad() {
        presenter.loadDetail();
    }

    /**
     * Static because it touches no fragment state; it just pops the navigation back stack.
     */
    private static void onBackClick(View v) {
        NavManager.popBackStack();
    }

    /**
     * Logs the click under the page's source path with fixed suffixes, then plays the adapter list
     * from index 0 and redraws the rows.
     */
    private void onPlayAllClick(View v) {
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        Map<String, String> params = new HashMap<>();
        params.put("EVENT_NAME", "click_AlbumDetail_PlayAll");
        params.put("page_id", getPageName());
        params.put("elem_name", "全部播放");
        params.put("list_id", Long.toString(mAlbumInfo.getAlbumId()));
        StatisticsReporter.logClick(sourceType.generatePath(true) + "->专辑详情页->全部播放按钮",
                "PLAY", params);
        PlayController.getInstance().replacePlaylistAndPlay(mAdapter.getMusicList(), 0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The click is logged before the login check, so it is recorded even when the user is sent to
     * the login prompt. When logged in, both collect views are disabled and greyed until the
     * presenter's toggle callback calls updateCollectButton, which re-enables them; this stops
     * repeated taps while a toggle is pending.
     */
    private void onLikeClick(View v) {
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        Map<String, String> params = new HashMap<>();
        params.put("EVENT_NAME", "click_AlbumDetail_Like");
        params.put("page_id", getPageName());
        params.put("elem_name", "收藏");
        params.put("list_id", Long.toString(mAlbumInfo.getAlbumId()));
        StatisticsReporter.logClick(sourceType.generatePath(true) + "->" + "收藏", "", params);
        if (!UserInfoHelper.isLoggedIn()) {
            DialogUtils.showLoginPrompt(getActivity(), getResources().getString(R.string.login_tip_dialog1));
            return;
        }
        ViewUtils.setEnabled(false, llCollect, ivCollect);

        // Grey tint differs by skin: white at 15% alpha at night, black at 20% alpha by day.
        int color = SkinManager.getInstance().isNightMode() ?
                R.color.kw_common_cl_white_alpha_15 : R.color.kw_common_cl_black_alpha_20;
        ViewUtils.setTextColor(ContextCompat.getColor(v.getContext(), color), ivLike, tvCollect);
        presenter.toggleFavorite();
    }

    /**
     * Opens the full description text in a non-cancelable one-button dialog titled with the album
     * name; does nothing when no album was passed in.
     */
    private void onDescribeClick(View v) {
        if (mAlbumInfo != null) {
            DialogUtils.showSingleButtonDialog(
                    getContext(),
                    false,
                    mAlbumInfo.getAlbumName(),
                    albumDescribe.getContentText(),
                    getString(R.string.dialog_close),
                    null
            );
        }

    }

    /**
     * The condition is true only for state 3: state 1 gives false, 3 gives true, and 4 or any
     * other value gives false. Here every value other than 3 shows the album as uncollected.
     */
    private void onCollectStateChanged(int state) {
        updateCollectButton(state != 1 && state != 2 && state == 3);
    }

    @Override
    public void updateCollectButton(boolean isCollected) {
        ViewUtils.setEnabled(true, llCollect, ivCollect);
        if (DeviceUtils.isVerticalScreen()) {
            // ivCollect is held as a plain View, so the drawable is only set when the inflated
            // view really is an ImageView.
            if (ivCollect instanceof ImageView) {
                ((ImageView) ivCollect).setImageDrawable(SkinManager.getInstance().getDrawable(isCollected ? R.drawable.list_collect_deep : R.drawable.list_uncollect_deep));
            }
        } else {
            boolean isNightMode = SkinManager.getInstance().isNightMode();
            int textColorNoFavorite = isNightMode ? R.color.deep_text_c1 : R.color.shallow_text_c1;

            if (ivLike != null) {
                ivLike.setTextColor(getResources().getColor(isCollected ? R.color.unfavorite : textColorNoFavorite));
                ivLike.setText(getResources().getString(isCollected ? R.string.unfavorite : R.string.favorite));
            }
            if (tvCollect != null) {
                tvCollect.setTextColor(getResources().getColor(textColorNoFavorite));
                tvCollect.setText(getResources().getString(isCollected ? R.string.uncollect : R.string.mine_collect));
            }
        }

    }

    @Override
    public void playAt(int index) {
        if (mAdapter == null) return;
        List<Music> songs = mAdapter.getMusicList();
        if (songs == null || index < 0 || index >= songs.size()) return;
        PlayController.getInstance().replacePlaylistAndPlay(songs, index);
    }

    private void applyBlurBackground(Bitmap srcBitmap) {
        // Blur radius is 30 (15 * 2); if the native blur returns null the same radius is retried
        // with FastBlurProcessor.
        Bitmap bm = NativeBlurProcess.blur(srcBitmap, 15 * 2);
        if (bm == null)
            bm = new FastBlurProcessor().blur(srcBitmap, 15 * 2);
        ViewUtils.setImageBitmap(bm, ivHeaderBg);
    }

    private void refreshCollectState() {
        // Without an album there is no id to check; the answer arrives in onCollectStateChanged.
        if (mAlbumInfo == null) return;
        VinylManager.getInstance().checkCollected(mAlbumInfo.getAlbumId(), this::onCollectStateChanged);
    }


    /**
     * Cross-fades the expanded header and the collapsed title as the app bar scrolls. At scale 0
     * headerLayout is opaque and the title hidden; at 0.25, headerLayout has alpha 0.75 and the
     * title 0.25; at 1 the reverse of scale 0.
     */
    private class HeaderOffsetListener extends OffsetChangedListener {
        @Override
        public void onCollapseChanged(int state, int verticalOffset, float scale) {
            if (headerLayout != null) {
                headerLayout.setAlpha(1f - scale);
            }
            if (textTitle != null) {
                textTitle.setAlpha(scale);
            }

        }

    }

    @Override
    public void showAlbumDetail(VinylAlbumDetailInfo info) {
        // The load-state overlay is hidden before the null check, so even a null result clears the
        // loading indicator.
        if (mLoadStateView != null) mLoadStateView.hideState();
        if (info == null) {
            Log.e("onSuccess", "vinyl album data is null");
            return;
        }
        // Each track's Music gets this page's source path as psrc and auxTag, so songs played from
        // this list carry the album page as their origin; null entries and null Music objects are
        // skipped.
        List<VinylMusicInfo> datas = info.getMusicList();
        if (datas != null) {
            String psrc = SourceType.makeSourceTypeWithRoot(getSourceType()).generatePath();
            for (VinylMusicInfo data : datas) {
                if (data == null) continue;
                Music m = data.getMusic();
                if (m != null) {
                    m.psrc = psrc;
                    m.auxTag = psrc;
                }
            }
        }

        // The adapter receives the list as is, including null when the detail has no tracks.
        mAdapter.setVinylMusicList(datas);
        if (info.getRecommendInfo() != null) {
            String recommend = info.getRecommendInfo().getRecommend();
            Log.e("onSuccess", "recommend: " + recommend);
            if (albumDescribe != null) {
                albumDescribe.setContentText(recommend);
            }
        }
        // The collect, play and description views are made visible only once detail data has
        // arrived.
        ViewUtils.setVisibility(View.VISIBLE, llCollect, llPlay, albumDescribe);
    }

    /**
     * startTime is recorded whether or not the page-in event is logged; reportPageOut subtracts it
     * to get the time spent on the page.
     */
    @Override
    protected void reportPageIn() {
        PageTracker.onPageShow(getPageName());
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType1 = getSourceType();
            // With no source type the concatenation below turns the null into the text "null"
            // before the fixed suffix.
            String sourceName = sourceType1 != null ? sourceType1.generatePath(true) : null;
            StatisticsReporter.logPage(PageLogExt.LogType.PageIn, sourceName + "->专辑详情页",
                    getPageName(), Long.toString(mAlbumInfo.getAlbumId()), mAlbumInfo.getAlbumName(), -1L, getSchemeKey());
            StatisticsReporter.setPageSource(sourceName);
        }
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageInTime(startTime);
    }

    /**
     * State 3 shows the empty view (the value the presenter reports for an album with no tracks),
     * 2 shows a network error, and any other value shows a server error.
     */
    @Override
    public void onLoadStateChanged(int state) {
        if (mLoadStateView == null) return;
        mLoadStateView.hideState();
        if (state == 3) {
            mLoadStateView.showEmpty();
        } else if (state == 2) {
            mLoadStateView.showNetworkError();
        } else {
            mLoadStateView.showServerError();
        }
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType1 = getSourceType();
            // The page-detail suffix is appended here, outside the null check, so a missing source
            // type still yields "null" followed by the suffix.
            String sourceName = (sourceType1 != null ? sourceType1.generatePath(true) : null) + "->专辑详情页";
            String pageName = getPageName();
            StatisticsReporter.logPage(PageLogExt.LogType.PageOut, sourceName, pageName,
                    Long.toString(mAlbumInfo.getAlbumId()), mAlbumInfo.getAlbumName(),
                    SystemClock.elapsedRealtime() - startTime, getSchemeKey());
        }
        // Cleared on every page-out, even when nothing was logged because the page name was empty.
        StatisticsReporter.setPageSource(null);
    }


    /**
     * Recolors the page for the given night-mode flag: backgrounds, text colors, the vertical
     * header background or the landscape left header, the description and the adapter. It then
     * re-queries the collect state so the button is redrawn in the new palette, and tells the skin
     * module about the change.
     */
    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        ViewUtils.setBackgroundColor(
                SkinManager.getInstance().getColor(isNightMode ? R.color.deep_background : R.color.main_background_color),
                getRootView(), fl_content);
        int textColor = SkinManager.getInstance().getColor(isNightMode ? R.color.deep_text : R.color.shallow_text);
        ViewUtils.setTextColor(textColor, tvBack, textName, tvAlbumArtist, tvPlayAll);

        if (DeviceUtils.isVerticalScreen()) {
            int bgColor = SkinManager.getInstance().getColor(isNightMode ? R.color.background_color_detailpage : R.color.shallow_background_color_detailpage);
            ViewUtils.setBackgroundColor(bgColor, headerBg);
        } else {
            Drawable bgDrawable = SkinManager.getInstance().getDrawable(isNightMode ? R.drawable.shape_bg_top_right_deep : R.drawable.shape_bg_top_right);
            ViewUtils.setBackgroundDrawable(bgDrawable, left_header);

        }
        if (albumDescribe != null) albumDescribe.applyNightMode(isNightMode);
        if (mAdapter != null) mAdapter.setNightMode(isNightMode);
        refreshCollectState();
        ModuleFacade.impl.getSkinModule().onSkinChanged(this, isNightMode);

    }

    @Override
    public void onPageRecycle() {
        FragmentHelper.recyclePage(this);
    }

    /**
     * The view is attached before the loads start so their callbacks have a target; the detail and
     * collect-state requests run side by side.
     */
    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View bodyView = getRootView();
        // The load-state view wraps the root view and uses retryLoad as its retry action; it stays
        // null if there is no root view, and later calls check for that.
        if (bodyView != null)
            mLoadStateView = new LoadStateView(bodyView, this::retryLoad);

        presenter.attachView(this);
        presenter.loadDetail();
        presenter.loadCollectState();
    }

    @Override
    public void onPageStop() {
        if (mLoadStateView != null) {
            mLoadStateView.showLoading();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isVertical) {
        return DecorationFactory.createListDecoration(isVertical);
    }

    @NonNull
    @Override
    protected GridLayoutManager createLayoutManager(boolean isVertical) {
        return GridLayoutManagerFactory.createLinearLayoutManager(getActivity(), isVertical);
    }

    /**
     * Reuses an existing presenter, so repeated calls return the same instance and keep its album
     * info.
     */
    @Override
    protected VinylMusicPresenter createPresenter() {
        if (presenter == null) {
            presenter = new VinylMusicPresenter();
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The album is handed to the presenter before onFirstVisible starts loading. The three observers
        // attached below are paired with detach calls in onDestroy.
        mAlbumInfo = (VinylAlbumInfo) BundleUtils.getValue(getArguments(), "vinylItem");
        presenter.setAlbumInfo(mAlbumInfo);
        EventBus.getInstance().attach(EventKeys.PLAY_CONTROL, mPlayObserver);
        EventBus.getInstance().attach(EventKeys.DOWNLOAD_MGR, mDownloadObserver);
        EventBus.getInstance().attach(VinylManager.listener, mVinylRefreshListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().detach(EventKeys.PLAY_CONTROL, mPlayObserver);
        EventBus.getInstance().detach(EventKeys.DOWNLOAD_MGR, mDownloadObserver);
        EventBus.getInstance().detach(VinylManager.listener, mVinylRefreshListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes taps so they do not reach views stacked beneath this page.
        view.setClickable(true);
        tvBack = view.findViewById(R.id.tv_icon_back);
        ViewUtils.setOnClickListener(VinylMusicFragment::onBackClick, tvBack);
        // The adapter must be created and set here, before the rest of setup, because later steps
        // such as updateLoginState call into mAdapter.
        mRecyclerView = super.initRecyclerView(view, R.id.rv_content);
        initAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The view helper exists only in landscape and receives the page's source type there.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        headerLayout = view.findViewById(R.id.rl);
        fl_content = view.findViewById(R.id.fl_content);
        left_header = view.findViewById(R.id.left_header);
        llPlay = view.findViewById(R.id.ll_play);
        tvPlayAll = view.findViewById(R.id.tv_play_all);
        llCollect = view.findViewById(R.id.ll_collect);
        ivLike = view.findViewById(R.id.iv_like);
        ivCollect = view.findViewById(R.id.iv_collect);
        tvCollect = view.findViewById(R.id.tv_collect);

        // click actions
        ViewUtils.setOnClickListener(this::onPlayAllClick, llPlay);
        ViewUtils.setOnClickListener(this::onLikeClick, llCollect, ivCollect);

        ImageView img = view.findViewById(R.id.album_pic);
        albumDescribe = view.findViewById(R.id.album_describe);
        if (albumDescribe != null) albumDescribe.setOnMoreClickListener(this::onDescribeClick);
        textName = view.findViewById(R.id.text_name);
        tvAlbumArtist = view.findViewById(R.id.tv_album_artist);
        // Header text and cover load only when an album was passed in.
        if (mAlbumInfo != null) {
            ViewUtils.setText(mAlbumInfo.getAlbumName(), textName);
            ViewUtils.setText(mAlbumInfo.getArtist(), tvAlbumArtist);

            String url = mAlbumInfo.getPicUrl();
            KwRequestOptions options = ImageLoader.newOptions()
                    .placeholder(R.drawable.lyric_cover_loading_circle)
                    .error(R.drawable.lyric_cover_loading_circle)
                    .build();
            ImageLoader.with(this)
                    .load(url)
                    .into(new ImageLoadListener<BitmapDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull BitmapDrawable drawable, @Nullable ImageDataSource from) {
                            try {
                                // requireContext throws when the fragment is no longer attached,
                                // so a cover that arrives after the page has gone is dropped here.
                                requireContext();
                            } catch (Throwable t) {
                                return;
                            }
                            // The bitmap is loaded through the application-context loader with the
                            // placeholder and error options and also set directly; on vertical
                            // screens it is blurred into the header background too.
                            ImageLoader.withContext(KwApp.getInstance())
                                    .loadBitmap(drawable.getBitmap())
                                    .apply(options)
                                    .display(img);
                            ViewUtils.setImageBitmap(drawable.getBitmap(), img);
                            if (DeviceUtils.isVerticalScreen()) {
                                applyBlurBackground(drawable.getBitmap());
                            }
                        }
                    });
        }

        // Vertical-only header: the collapsed title shows the album name, and HeaderOffsetListener
        // cross-fades it with the expanded header while the app bar scrolls.
        if (DeviceUtils.isVerticalScreen()) {
            textTitle = view.findViewById(R.id.text_title);
            if (mAlbumInfo != null) {
                ((TextView) textTitle).setText(mAlbumInfo.getAlbumName());
            }
            appbar = view.findViewById(R.id.appbar);
            if (appbar != null) {
                appbar.addOnOffsetChangedListener(new HeaderOffsetListener());
                headerBg = view.findViewById(R.id.header_bg);
                ivHeaderBg = view.findViewById(R.id.iv_header_bg);
                // The header background follows the skin at creation time; updateLoginState does
                // not reset it.
                ivHeaderBg.setBackgroundResource(SkinManager.getInstance().isNightMode() ?
                        R.drawable.music_list_header_bg_deep : R.drawable.music_list_header_bg);

            }


        }

        refreshLayout = view.findViewById(R.id.refreshLayout);
        ImageView imgPlayAll = view.findViewById(R.id.img_play_all);
        ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall), imgPlayAll);
        // The current skin is applied last, after every view it recolors has been looked up.
        updateLoginState(SkinManager.getInstance().isNightMode());

    }

    @Override
    public String getPageName() {
        return "AlbumDetail";
    }
}
