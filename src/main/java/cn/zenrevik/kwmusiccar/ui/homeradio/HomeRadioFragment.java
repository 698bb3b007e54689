/*
 * Shows the home radio tab as one RecyclerView whose ConcatAdapter stacks a big-player header
 * (non-vertical screens only) above a music-radio tab and an audiobook album tab.
 * HomeRadioPresenter loads each section and calls back through HomeRadioView. Each show method
 * fills the matching tab and caches the list, so the list survives onSaveInstanceState and
 * onFirstVisible can redisplay it without a new request. Radio taps toggle or start radio
 * playback. Album taps either open the album detail page or fetch the album's first 20 chapters,
 * which onChaptersLoaded then plays. Player-state changes refresh the tabs, regained connectivity
 * retries failed requests, and onDestroyView releases the adapters.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio;

import app.ui.GridLayoutManagerFactory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BigPlayerAdapter;
import app.activity.PlayController;
import app.activity.ToastUtil;
import app.delegate.ModuleFacade;
import app.fm.PlayManager;
import app.netstate.NetworkStateMonitor;
import app.skin.SkinManager;
import account.PlayerManager;
import chapterdb.ChapterDbManager;
import ad.AdManager;

import stats.StatisticsReporter;

import logging.Logger;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.radiomusic.RadioMusicFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.IxroVikAlbumDetailFragment;
import cn.zenrevik.ixrovik.fragment.IxroVikClassifyFragment;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import baseadapter.BaseListAdapter;

import tab.TabAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

import decoration.SpaceItemDecoration;

import navigation.BundleUtils;
import navigation.NavManager;

/**
 * 这个fragment显示"听电台" Tab的内容
 */

public class HomeRadioFragment extends BaseMvpFragment<HomeRadioView, HomeRadioPresenter> implements HomeRadioView {
    private static final String TAG = HomeRadioFragment.class.getSimpleName();
    //听电台栏目
    private TabEntity<RadioInfo> musicRadioAdapter;
    //新增的电台
    private TabEntity<RadioInfo> audioRadioAdapter;
    //听书栏目
    private TabEntity<AlbumInfo> albumAdapter;
    private ConcatAdapter concatAdapter;
    //听书章节列表
    private List<ChapterBean> chapterList = new ArrayList<>();
    private RecyclerView recyclerView;
    //听书bean
    private BookBean currentBook;
    //非竖屏时的头部播放器
    private BigPlayerAdapter headerAdapter;

    /**
     * Last lists delivered by the presenter. onSaveInstanceState saves them and onFirstVisible
     * redisplays them. Each stays null until a list arrives or saved state is restored.
     */
    private KwList<RadioInfo> musicRadios = null;
    private KwList<RadioInfo> audioRadios = null;
    private KwList<AlbumInfo> albums = null;

    /**
     * Picks the portrait or landscape layout once, at construction, from
     * DeviceUtils.isVerticalScreen. The tab builders and buildConcatAdapter make the same check,
     * so the layout and its contents follow one orientation.
     */
    public HomeRadioFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setLayoutId(R.layout.fragment_home_radio_vertical);
        } else {
            setLayoutId(R.layout.fragment_home_radio);
        }

    }


    /**
     * Fills the tab when it exists, but always caches a fresh KwList, so the data can be saved
     * even without an adapter. It then calls finishPageLoadDefault with "MAIN_RADIO", the same key
     * the other two show methods use.
     */
    @Override
    public void showAudioRadios(List<RadioInfo> list) {
        // The tab adapters exist only after onViewCreated builds them, so a callback that arrives
        // earlier only updates the cache.
        if (audioRadioAdapter != null) {
            audioRadioAdapter.setItems(list);
        }
        audioRadios = new KwList<>();
        audioRadios.setList(list);
        finishPageLoadDefault("MAIN_RADIO");
    }

    /**
     * errorStatus arrives already passed through the presenter's mapErrorStatus; the tab shows it
     * as its error state.
     */
    @Override
    public void onAudioRadioError(int errorStatus) {
        if (audioRadioAdapter != null) {
            audioRadioAdapter.updateState(errorStatus, false);
        }
    }

    @Override
    public void showAudioRadioLoading() {
        if (audioRadioAdapter != null) {
            audioRadioAdapter.showLoading();
        }
    }

    /**
     * Left empty; each section shows its own loading state through its section-specific method.
     */
    @Override
    public void showLoading() {

    }

    /**
     * Same steps as showAudioRadios. onFirstVisible also calls it with a restored list, which
     * reports the page load again.
     */
    @Override
    public void showMusicRadios(List<RadioInfo> list) {
        if (musicRadioAdapter != null) {
            musicRadioAdapter.setItems(list);
        }
        musicRadios = new KwList<>();
        musicRadios.setList(list);
        finishPageLoadDefault("MAIN_RADIO");
    }

    @Override
    public void showMusicRadioLoading() {
        if (musicRadioAdapter != null) {
            musicRadioAdapter.showLoading();
        }
    }

    @Override
    public void onMusicRadioError(int errorStatus) {
        if (musicRadioAdapter != null) {
            musicRadioAdapter.updateState(errorStatus, false);
        }
    }

    /**
     * Same fill-cache-report steps for albums; the cached list is saved under the "ixrovik_album"
     * key.
     */
    @Override
    public void showAlbums(List<AlbumInfo> list) {
        if (albumAdapter != null) {
            albumAdapter.setItems(list);
        }
        albums = new KwList<>();
        albums.setList(list);
        finishPageLoadDefault("MAIN_RADIO");
    }

    @Override
    public void showAlbumLoading() {
        if (albumAdapter != null) {
            albumAdapter.showLoading();
        }
    }

    @Override
    public void onAlbumError(int errorStatus) {
        if (albumAdapter != null) {
            albumAdapter.updateState(errorStatus, false);
        }
    }


    @Override
    public void onLoadStateChanged(int errorStatus) {

    }

    /**
     * Acts only while the repeat mode is still 4, the value onAlbumItemPlay sets before requesting
     * chapters; in any other mode the response is only logged. With a chapter list, playBook first
     * gets the chance to toggle the current book or resume from stored progress. Only if it
     * declines do the fresh chapters start at position 0, offset 0.
     */
    @Override
    public void onChaptersLoaded(BookBean bookBean, ChapterListInfo chapterListInfo) {
        if (PlayerStateManager.getInstance().getPlayerState().getRepeatMode() == 4) {
            if (chapterListInfo != null) {
                if (!playBook(bookBean)) {
                    PlayController.getInstance().playBookChapterAt(bookBean, chapterListInfo.getChapterBeans(), 0, 0);
                }
            } else {
                playBook(bookBean);
            }
        } else {
            Logger.info(TAG, " onLoadChapterSuccess PlayType is not TYPE_PRINEDOR");
        }
    }


    /**
     * Shows a forced toast for every failure; the status code does not change the message.
     */
    @Override
    public void onChaptersLoadFailed(int errorStatus) {
        ToastUtil.postToastForced("获取听书列表失败");
    }

    /**
     * Outer list spacing comes from the x18 and y16 dimension resources, converted to pixels and
     * truncated to int.
     */
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean horizontalLayout) {
        return new SpaceItemDecoration(
                (int) KwApp.getInstance().getResources().getDimension(R.dimen.x18),
                (int) KwApp.getInstance().getResources().getDimension(R.dimen.y16),
                horizontalLayout);
    }

    /**
     * Uses the factory's non-scrolling grid, oriented by horizontalLayout.
     */
    @Override
    protected GridLayoutManager createLayoutManager(boolean horizontalLayout) {
        return GridLayoutManagerFactory.createNonScrollingLayoutManager(getActivity(), horizontalLayout);
    }

    /**
     * Attaches the view before any load, so presenter callbacks reach this fragment. A restored
     * non-empty list is redisplayed; a null or empty one triggers a request instead.
     */
    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        presenter.attachView(this);
        if (musicRadios != null && musicRadios.size() > 0) {
            showMusicRadios(musicRadios.getList());
        } else {
            presenter.loadMusicRadios();
        }

        if (albums != null && albums.size() > 0) {
            showAlbums(albums.getList());
        } else {
            presenter.loadAlbums();
        }

        //网络状态变化后，刷新下界面(之前界面请求有失败、已取消)
        NetworkStateMonitor.INSTANCE.getNetworkState().observe(getViewLifecycleOwner(), this::onLoginStateChanged);
    }

    /**
     * Observer for NetworkStateMonitor's connectivity value. true retries only the sections whose
     * last request ended in CONNECT_FAILED; false does nothing.
     */
    private void onLoginStateChanged(Boolean connected) {
        if (connected) {
            presenter.retryFailedRequests();
        }
    }

    //根据播放状态刷新当前正在播放的item(播放/暂停效果)
    private void onPlayerStateChanged(PlayerState playerState) {
        if (musicRadioAdapter != null) {
            musicRadioAdapter.refresh();
        }
        if (audioRadioAdapter != null) {
            audioRadioAdapter.refresh();
        }
        if (albumAdapter != null) {
            albumAdapter.refresh();
        }

    }

    /**
     * Returns true when it has taken care of playback itself. If PlayManager already holds the
     * same book, it toggles pause and resume. For a different book with chapters stored in
     * ChapterDbManager, it starts from the first item that getChapterItems returns for the first
     * stored chapter. Either book being null, or no stored chapters, returns false and leaves the
     * caller to start from scratch.
     */
    private boolean playBook(BookBean bookBean) {
        boolean happen;
        BookBean playBook = PlayManager.getInstance().getCurrentBook();
        if (bookBean == null || playBook == null) {
            happen = false;
        } else if (bookBean.mBookId == playBook.mBookId) {
            if (PlayManager.getInstance().getStatus() == PlayProxy.Status.PLAYING) {
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                PlayManager.getInstance().pause();
            } else {
                PlayManager.getInstance().resume("HomeRadioFragment-playTSWithDBIndex");
            }
            happen = true;
        } else {
            //其他专辑换章节
            happen = false;

            // The play source is set before the lookup, so it is recorded even when no chapters
            // are stored and false is returned.
            KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
            List<ChapterBean> chapterBeans = ChapterDbManager.getInstance().getChapters(bookBean.mBookId);
            if (chapterBeans != null && chapterBeans.size() > 0) {
                List<ChapterBean> chapterBeanList = ChapterDbManager.getInstance().getChapterItems(chapterBeans.get(0));
                happen = true;
                // Expects getChapterItems to return at least one item. A stored mIndex of 3 with
                // mProgress 120 starts at list position 2 with offset 120.
                PlayController.getInstance().playBookChapterAt(bookBean, chapterBeans, chapterBeanList.get(0).mIndex - 1, chapterBeanList.get(0).mProgress);
            }
        }
        return happen;
    }

    /**
     * Registered in onViewCreated; forwards every player-state change to the tab refresh.
     */
    private void dispatchPlayerStateChanged(PlayerState playerState) {
        this.onPlayerStateChanged(playerState);
    }

    /**
     * Each call returns a new listener bound to parentName, which becomes the second segment of
     * the statistics source path.
     */
    private BaseListAdapter.OnItemClickListener makeRadioClickListener(String parentName) {
        return (adapter, position) -> onRadioItemClick(parentName, adapter, position);
    }


    /**
     * Album listener that opens the detail page.
     */
    private BaseListAdapter.OnItemClickListener makeAlbumClickListener() {
        return (adapter, position) -> onAlbumItemClick(adapter, position);
    }

    /**
     * Album listener that starts playback.
     */
    private BaseListAdapter.OnItemClickListener makeAlbumPlayListener() {
        return (adapter, position) -> onAlbumItemPlay(adapter, position);
    }


    /**
     * Builds the music-radio section: at most 4 items, span 4 in portrait and 2 otherwise. The
     * same radio click listener serves both the load and the item click, so either one toggles or
     * starts playback. The refresh control reloads music radios, and in portrait the "more" link
     * doubles as the title.
     */
    private TabEntity<RadioInfo> buildMusicRadioTab() {
        TabEntity.Builder<RadioInfo> builder = new TabEntity.Builder<RadioInfo>(getActivity())
                .setTitleVisible(true)
                .setTitle(KwApp.getInstance().getResources().getString(R.string.music_radio))
                .setItemLayout(DeviceUtils.isVerticalScreen() ? R.layout.item_tab_entity_radio_vertical : R.layout.item_tab_entity_radio)
                .setItemDecoration(DeviceUtils.isVerticalScreen() ?
                        new SpaceItemDecoration() :
                        new SpaceItemDecoration(
                                (int) (getResources().getDimension(R.dimen.x13)),
                                (int) (getResources().getDimension(R.dimen.y2))
                        ))
                .setItemStyle(2)
                .setOptions(new TabEntity.LoadingCircleConfigurer())
                .setMaxItems(4)
                .setSpanCount(DeviceUtils.isVerticalScreen() ? 4 : 2)
                .setMoreClickListener(v -> openMusicRadioList(v))
                .setLoadListener(makeRadioClickListener(getString(R.string.music_radio)))
                .setItemClickListener(makeRadioClickListener(getString(R.string.music_radio)))
                .setControllerListener(this::onMusicRadioRefresh)
                .setTitleStyle(R.drawable.background_tab)
                .setDeepBackgroundRes(R.drawable.home_radio_tab_background_deep);
        if (DeviceUtils.isVerticalScreen()) {
            builder.setTabLayout(R.layout.layout_tab_radio_vertical);
            builder.setMoreAsTitle(true);
            builder.setMoreText("查看更多精选音乐");
        }
        // Runs after the portrait overrides, so anything it sets on the builder is what build()
        // uses. The album tab has no such step.
        ModuleFacade.impl.getTabConfigurator().configure(this, builder);
        return builder.build();
    }

    private BigPlayerAdapter getHeaderAdapter() {
        return headerAdapter;
    }


    /**
     * The result comes solely from the home_radio_audio_layout_width dimension; spanCount does not
     * change it.
     */
    private int calcAudioLayoutWidth(Context context, int spanCount) {
        return DimenUtils.getDimen(context, R.dimen.home_radio_audio_layout_width);
    }


    /**
     * Same shape as the music tab, but for AlbumInfo. The load listener opens the album detail
     * page, an item click plays the album, and the refresh control reloads albums.
     */
    private TabEntity<AlbumInfo> buildAudioTab() {
        TabEntity.Builder<AlbumInfo> builder = new TabEntity.Builder<AlbumInfo>(getActivity())
                .setTitleVisible(true)
                .setTitle(KwApp.getInstance().getResources().getString(R.string.audio_ixrovik))
                .setItemLayout(DeviceUtils.isVerticalScreen() ? R.layout.item_tab_entity_radio_vertical : R.layout.item_tab_entity_radio)
                .setItemDecoration(DeviceUtils.isVerticalScreen() ?
                        new SpaceItemDecoration() :
                        new SpaceItemDecoration(
                                (int) (getResources().getDimension(R.dimen.x13)),
                                (int) (getResources().getDimension(R.dimen.y8))
                        ))
                .setItemStyle(1)
                .setMaxItems(4)
                .setSpanCount(DeviceUtils.isVerticalScreen() ? 4 : 2)
                .setMoreClickListener(v -> openIxrovikClassify(v))
                .setLoadListener(makeAlbumClickListener())
                .setItemClickListener(makeAlbumPlayListener())
                .setControllerListener(this::onAlbumRefresh)
                .setTitleStyle(R.drawable.background_tab)
                .setDeepBackgroundRes(R.drawable.home_radio_tab_background_deep);
        if (DeviceUtils.isVerticalScreen()) {
            builder.setTabLayout(R.layout.layout_tab_radio_vertical);
            builder.setMoreAsTitle(true);
            builder.setMoreText("查看更多听书推荐");
        }
        return builder.build();
    }


    @Override
    public String getPageType() {
        return "RadioTab";
    }

    /**
     * Adapters appear in list order. The landscape header comes first; it gets this page's source
     * type and is kept in headerAdapter for pause, resume and theming. The music-radio tab and
     * then the album tab follow, each wrapped with the same width. Assigning the tab fields here
     * is what lets the null-checked callbacks start updating them.
     */
    @NonNull
    private ConcatAdapter buildConcatAdapter() {
        List adapterList = new ArrayList<>();
        if (!DeviceUtils.isVerticalScreen()) {
            headerAdapter = new BigPlayerAdapter();
            headerAdapter.setSourceType(getSourceType());
            adapterList.add(headerAdapter);
        }

        int tabWidth = calcAudioLayoutWidth(getContext(), 2);
        //听电台
        musicRadioAdapter = buildMusicRadioTab();
        adapterList.add(new TabAdapterWrapper(musicRadioAdapter, tabWidth));

        //听书
        albumAdapter = buildAudioTab();
        adapterList.add(new TabAdapterWrapper(albumAdapter, tabWidth));

        return new ConcatAdapter(adapterList);
    }

    /**
     * Ignores positions whose item is not a RadioInfo. Builds the statistics path root /
     * parentName / radio name and marks the source as touchscreen. If this radio is the one now
     * playing, it pauses or continues; otherwise it starts the radio track. Each branch reports
     * PAUSE or PLAY on that path.
     */
    private void onRadioItemClick(String parentName, BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof RadioInfo) {
            RadioInfo item = (RadioInfo) adapter.getItem(position);
            int radioId = item.getRadioId();
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild(parentName);
            sourceType.appendChild(SourceType.makeNoEmptyStr(item.getName()));
            String sourcePath = sourceType.generatePath(true);
            PlayFrom remotePlayForm = PlayFrom.TOUCHSCREEN;
            KwCarPlay.setPlayFrom(remotePlayForm);
            if (PlayerStateManager.getInstance().isNowPlayingRadio(radioId)) {
                // Buffering counts as playing, so a tap while buffering pauses instead of
                // continuing.
                if (PlayerManager.getInstance().getStatus() == cn.zenrevik.service.PlayProxy.Status.PLAYING || PlayerManager.getInstance().getStatus() == cn.zenrevik.service.PlayProxy.Status.BUFFERING) {
                    PlayController.getInstance().pauseByType(1);
                    StatisticsReporter.report(sourcePath, "PAUSE");
                } else {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HOME_RADIO_FRG);
                    StatisticsReporter.report(sourcePath, "PLAY");
                }
            } else {
                PlayController.getInstance().playRadioTrack(item.getRadioId(), item.getName(), sourcePath, remotePlayForm.getValue());
                StatisticsReporter.report(sourcePath, "PLAY");
            }
        }
    }

    /**
     * Opens IxroVikAlbumDetailFragment with a BookBean built from the AlbumInfo under "bookBean",
     * plus arguments naming the audio tab; no playback starts here.
     */
    private void onAlbumItemClick(BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof AlbumInfo) {
            AlbumInfo item = (AlbumInfo) adapter.getItem(position);
            String tabName = getResources().getString(R.string.audio_ixrovik);
            Bundle args = BaseKuwoFragment.createArguments(tabName,
                    SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tabName));
            BookBean bookBean = new BookBean();
            bookBean.mBookId = item.getAlbumId();
            bookBean.mImgUrl = item.getImageUrl();
            bookBean.mName = item.getName();
            bookBean.mArtist = item.getArtist();
            bookBean.mArtistId = String.valueOf(item.getArtistId());
            args.putParcelable("bookBean", bookBean);
            NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, args);
        }
    }

    /**
     * The guards run first. With no network a toast is shown; when AdManager refuses audio the tap
     * is only logged. Neither case touches currentBook or the repeat mode.
     */
    private void onAlbumItemPlay(BaseListAdapter adapter, int position) {

        if (!NetworkUtils.isAvailable()) {
            ToastUtil.postToastForced(getString(R.string.network_error));
            return;
        }
        if (!AdManager.INSTANCE.canPlayAudio()) {
            Logger.info(TAG, "playPre tme audio Ad");
            return;
        }


        if (adapter.getItem(position) instanceof AlbumInfo) {
            AlbumInfo item = (AlbumInfo) adapter.getItem(position);
            String tabName = getResources().getString(R.string.audio_ixrovik);
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tabName)
                    .appendChild(SourceType.makeNoEmptyStr(item.getName()));
            BookBean bookBean = new BookBean();
            bookBean.mBookId = item.getAlbumId();
            bookBean.mImgUrl = item.getImageUrl();
            bookBean.mName = item.getName();
            bookBean.mArtist = item.getArtist();
            bookBean.mArtistId = String.valueOf(item.getArtistId());
            bookBean.mTitle = String.valueOf(item.getTitle());
            // Both source fields get the path root / tab / album name.
            bookBean.psrc = bookBean.lsrc = sourceType.generatePath();
            // onChaptersLoaded plays only while the mode is 4, so it is set before any chapter
            // request goes out.
            PlayerStateManager.getInstance().getPlayerState().setRepeatMode(4);
            // currentBook remembers the last album tapped here. First tap, or a different album:
            // request page 0 of 20 chapters and record the album. Same album: pause if PlayManager
            // is playing; otherwise request the chapters again, so onChaptersLoaded can resume
            // through playBook.
            if (currentBook == null) {
                currentBook = bookBean;
                presenter.loadChapters(bookBean, 0, 20);
            } else if (currentBook.mBookId == bookBean.mBookId) {
                if (PlayManager.getInstance().getStatus() == PlayProxy.Status.PLAYING) {
                    KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                    PlayManager.getInstance().pause();
                } else {
                    presenter.loadChapters(bookBean, 0, 20);
                }
            } else {
                presenter.loadChapters(bookBean, 0, 20);
                currentBook = bookBean;
            }
        }
    }


    /**
     * The view argument is not read. Navigation carries the tab name and a source path that ends
     * in it.
     */
    private void openMusicRadioList(View view) {
        String tabName = getResources().getString(R.string.music_radio);
        Bundle args = BaseKuwoFragment.createArguments(tabName, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tabName));
        NavManager.navigateToFragmentWithArgs(RadioMusicFragment.class, args);

    }

    /**
     * Retries every section stuck in CONNECT_FAILED, then requests music radios regardless of
     * their state.
     */
    private void onMusicRadioRefresh() {
        presenter.retryFailedRequests();
        presenter.loadMusicRadios();
    }

    private void openIxrovikClassify(View view) {
        String tabName = getResources().getString(R.string.audio_ixrovik);
        Bundle args = BaseKuwoFragment.createArguments(tabName, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tabName));
        NavManager.navigateToFragmentWithArgs(IxroVikClassifyFragment.class, args);
    }

    /**
     * Same as onMusicRadioRefresh, but the unconditional reload is for albums.
     */
    private void onAlbumRefresh() {
        presenter.retryFailedRequests();
        presenter.loadAlbums();
    }

    /**
     * Order matters here: the tabs must exist before updateLoginState themes them and before
     * player-state refreshes reach onPlayerStateChanged.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = initRecyclerView(view, R.id.recycle_view);
        concatAdapter = buildConcatAdapter();
        recyclerView.setAdapter(concatAdapter);
        updateLoginState(SkinManager.getInstance().isNightMode());

        addPlayerStateChangeListener(this::dispatchPlayerStateChanged);
    }

    /**
     * onViewCreated passes SkinManager.isNightMode here. Each existing tab gets applyTheme with
     * that flag, and the header shows lyrics when it is true.
     */
    @Override
    public void updateLoginState(boolean loggedIn) {
        super.updateLoginState(loggedIn);
        if (musicRadioAdapter != null) {
            musicRadioAdapter.applyTheme(loggedIn);
        }
        if (audioRadioAdapter != null) {
            audioRadioAdapter.applyTheme(loggedIn);
        }
        if (headerAdapter != null) {
            headerAdapter.setLyricShown(loggedIn);
        }
        if (albumAdapter != null) {
            albumAdapter.applyTheme(loggedIn);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Releases every adapter that was built. The fields keep their references until the next
     * onViewCreated replaces them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        if (musicRadioAdapter != null) {
            musicRadioAdapter.release();
        }
        if (audioRadioAdapter != null) {
            audioRadioAdapter.release();
        }
        if (albumAdapter != null) {
            albumAdapter.release();
        }
    }

    /**
     * Saves the three cached KwLists as Serializable; a section with no list yet is saved as null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("music_radios", musicRadios);
        outState.putSerializable("audio_radios", audioRadios);
        outState.putSerializable("ixrovik_album", albums);
    }

    /**
     * Reads the same three keys back. The unchecked casts depend on these keys holding only the
     * KwList types that onSaveInstanceState wrote.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            musicRadios = (KwList<RadioInfo>) BundleUtils.getValue(savedInstanceState, "music_radios");
            audioRadios = (KwList<RadioInfo>) BundleUtils.getValue(savedInstanceState, "audio_radios");
            albums = (KwList<AlbumInfo>) BundleUtils.getValue(savedInstanceState, "ixrovik_album");
        }
    }

    @Override
    protected HomeRadioPresenter createPresenter() {
        return new HomeRadioPresenter();
    }


    /**
     * The root view takes focus before the base pause runs, and then the landscape header pauses.
     * In portrait headerAdapter is null, so only the focus and base steps happen.
     */
    @Override
    public void onFragmentPause() {
        Logger.info(TAG, getClass().getSimpleName() + "@" + this.getFragmentTag() + " onFragmentPause");
        if (getView() != null) {
            getView().requestFocus();
        }
        super.onFragmentPause();
        BigPlayerAdapter headerAdapter = getHeaderAdapter();
        if (headerAdapter != null) {
            headerAdapter.pause();
        }
    }

    /**
     * Mirror of onFragmentPause: the header resumes before the base class resume runs.
     */
    @Override
    public void onFragmentResume() {
        BigPlayerAdapter headerAdapter = getHeaderAdapter();
        if (headerAdapter != null) {
            headerAdapter.resume();
        }
        Logger.info(TAG, getClass().getSimpleName() + "@" + this.getFragmentTag() + " onFragmentResume");
        super.onFragmentResume();
    }
}
