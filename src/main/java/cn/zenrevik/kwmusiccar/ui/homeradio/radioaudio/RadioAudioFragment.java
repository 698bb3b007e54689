/*
 * Radio-album screen that lists albums in a grid and lets the user open an album or play it
 * straight from its card. It follows a presenter-view split. onFirstVisible creates the load-state
 * view and asks the presenter for page 0. The presenter calls back with onSuccess,
 * onLoadStateChanged, onError or onMusicListLoaded. A play tap either toggles current playback,
 * when that album is the list already queued for auto-play, or fetches its first 30 tracks and
 * replaces the playlist. onDestroyView detaches both click listeners and releases the adapter,
 * because the adapter is registered with the global player state manager.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import java.util.List;

import app.activity.MusicUtils;
import app.activity.PlayController;
import app.activity.ToastUtil;
import app.skin.SkinManager;
import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;
import stats.StatisticsReporter;
import baseadapter.BaseListAdapter;
import tracking.ScrollStatistics;
import navigation.NavManager;
import account.PlayerManager;
import prefs.PreferenceStore;

public class RadioAudioFragment extends BaseMvpFragment<RadioAudioView, RadioAudioPresenter> implements RadioAudioView {

    private static final String TAG=RadioAudioFragment.class.getSimpleName();


    private RecyclerView recyclerView;

    private RadioAudioAdapter adapter;
    private LoadStateView statusView;
    private View audioLayout;

    private BaseListAdapter.OnItemClickListener clickListener;
    private RadioAudioAdapter.OnItemClickListener itemClickListener;


    /**
     * The layouts are set in the constructor, before any view is created, so the base fragment can
     * inflate the title bar and the content area.
     */
    public RadioAudioFragment() {
        super();
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_radio_audio);

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            clickListener = null;
            adapter.setItemClickListener(null);
            itemClickListener = null;
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.text_title);
        tvTitle.setText(KwApp.getInstance().getString(R.string.audio_radio));
        TextView tvIconBack = view.findViewById(R.id.tv_icon_back);
        audioLayout = view.findViewById(R.id.radio_audio_layout);
        tvIconBack.setOnClickListener(RadioAudioFragment::onBackClicked);

        // The adapter must exist before the recycler view is set up, because setAdapter on the
        // next lines uses it.
        initAdapter();
        recyclerView = initRecyclerView(view, R.id.rv_content);
        recyclerView.setAdapter(adapter);

        // Devices that are not touch devices get the view helper, which is tagged with this
        // screen's source type.
        if (!DeviceUtils.isTouchDevice()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        boolean nightMode = SkinManager.getInstance().isNightMode();
        // The night-mode flag goes into updateLoginState, which uses it to choose the background
        // and the adapter's dark mode.
        updateLoginState(nightMode);
    }

    private void initAdapter() {
        adapter = new RadioAudioAdapter(this);
        // A whole-card click opens the album page; a tap on the card's play icon goes to
        // onItemPlayClicked.
        clickListener = this::onAlbumClicked;
        adapter.setOnItemClickListener(clickListener);
        itemClickListener = this::onItemPlayClicked;
        adapter.setItemClickListener(itemClickListener);
    }

    /**
     * Only AlbumInfo items react. The source-type path gets the album name as a child, and an
     * empty name keeps the title "unknown" without adding a child.
     */
    private void onAlbumClicked(BaseListAdapter baseListAdapter, int position) {
        if (baseListAdapter.getItem(position) instanceof AlbumInfo) {
            BaseQukuItem album = (AlbumInfo) baseListAdapter.getItem(position);
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            String title = "unknown";
            if (album != null && !TextUtils.isEmpty(album.getName())) {
                title = album.getName();
                sourceType.appendChild(title);
            }


            Bundle bundle = BaseKuwoFragment.createArguments(title, sourceType);
            bundle.putSerializable("album", album);
            NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class, bundle);
            StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");

        }
    }

    /**
     * The item at the tapped position must be an AlbumInfo, or nothing happens. The path name goes
     * through makeNoEmptyStr, so an empty album name still adds a child.
     */
    private void onItemPlayClicked(int position) {
        if (adapter.getItem(position) instanceof AlbumInfo) {
            AlbumInfo album = (AlbumInfo) adapter.getItem(position);
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());

            String name = album.getName();
            sourceType.appendChild(SourceType.makeNoEmptyStr(name));
            // When this album is already the pre-auto-play list, the tap toggles playback. It
            // resumes when the status is neither PLAYING nor BUFFERING and pauses otherwise, and
            // reports PLAY or PAUSE for the path.
            if (PlayerStateManager.getInstance().isPreAutoPlayList(album.getId())) {
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN); // 播放来自触摸屏
                if (PlayerManager.getPlayerState().getStatus() != PlayProxy.Status.PLAYING && PlayerManager.getPlayerState().getStatus() != PlayProxy.Status.BUFFERING) {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.RADIO_AUDIO_FRG);
                    StatisticsReporter.report(sourceType.generatePath(true), "PLAY");
                } else {
                    PlayerManager.getPlayerState().pause();
                    StatisticsReporter.report(sourceType.generatePath(true), "PAUSE");
                }
            } else {
                // Otherwise it fetches page 0 with 30 tracks. The result arrives in
                // onMusicListLoaded, or in onError when the list is empty or the request fails.
                presenter.loadMusicList(album, 0, 30, sourceType.generatePath());

            }
        }
    }

    /**
     * Used as the retry action of the load-state view; it reloads from page 0.
     */
    private void retryLoad() {
        presenter.loadPage(0);
    }

    private static void onBackClicked(View v) {
        NavManager.popBackStack();
    }

    @Override
    protected void updateLoginState(boolean login) {
        super.updateLoginState(login);
        @ColorInt int brand = SkinManager.getInstance().getColor(login ? R.color.deep_background : R.color.main_background_color);
        ViewUtils.setBackgroundColor(brand, getRootView());
        if (adapter != null) {
            adapter.setDarkMode(login);
        }
    }

    @Override
    protected RecyclerView initRecyclerView(View contentView, @IdRes int id) {
        RecyclerView recyclerView = contentView.findViewById(id);
        boolean isWide = DeviceUtils.isWideLayout(true, KwApp.getInstance());
        recyclerView.setLayoutManager(GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isWide));
        recyclerView.addItemDecoration(DecorationFactory.createWideDecoration(isWide));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ScrollStatistics.instance.record(2, "RADIO_LIST", newState);
            }
        });
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @Override
    protected void onFirstVisible(Bundle arguments) {
        super.onFirstVisible(arguments);
        View rootView = getRootView();
        if (rootView != null) {
            statusView = new LoadStateView(rootView, this::retryLoad);
        }
        presenter.attachView(this);
        presenter.loadPage(0);
    }

    @Override
    protected RadioAudioPresenter createPresenter() {
        return new RadioAudioPresenter();
    }

    @Override
    public void onSuccess(List<AlbumInfo> albumInfos) {
        if (statusView != null) {
            statusView.hideState();
        }
        adapter.setItems(albumInfos);
    }

    @Override
    public void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    public void onLoadStateChanged(int code) {
        if (statusView == null) {
            return;
        }
        statusView.hideState();
        // 3: no data, 2: no network, anything else: server error
        if (code == 3) {
            statusView.showEmpty();
        } else if (code == 2) {
            statusView.showNetworkError();
        } else {
            statusView.showServerError();
        }
    }

    @Override
    public void onError(int code) {
        // 3: no data, 2: no network, anything else: server error
        if (code == 3) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.data_empty));
        } else if (code == 2) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.network_no_available));
        } else {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.server_error));
        }
    }

    @Override
    public void onMusicListLoaded(KwList<Music> musicList, AlbumInfo album) {
        List<Music> result = musicList.getList();
        MusicUtils.setListSourceTypePath(result, getSourceType(), true);
        PlayController.getInstance().replacePlaylistAndPlay(result, 0);
        PreferenceStore.put("appconfig", "key_pre_play_list_from", album.getId() + "", true);

    }


}
