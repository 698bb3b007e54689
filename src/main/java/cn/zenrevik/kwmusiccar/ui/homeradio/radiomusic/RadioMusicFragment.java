/*
 * Shows a grid of radio stations under a title bar with a back button. Tapping a station starts
 * it, or pauses or resumes it if it is already the current radio. The constructor picks layouts by
 * screen orientation. onViewCreated builds the adapter, the RecyclerView and the skin.
 * onFirstVisible creates the load-state view, attaches the presenter and asks for the first page.
 * The presenter then answers through showLoading, onSuccess and onLoadStateChanged. onDestroyView
 * detaches the click listener and releases the adapter.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiomusic;

import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;

import account.PlayerManager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import stats.StatisticsReporter;

import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import baseadapter.BaseListAdapter;

import app.activity.AutoFitGridManager;
import app.activity.PlayController;

import tracking.ScrollStatistics;

import navigation.NavManager;

import radio.RadioAdapter;
import radio.RadioPresenter;
import radio.RadioView;

import page.FragmentHelper;
import page.PageCallback;

import java.util.List;

public class RadioMusicFragment extends BaseMvpFragment<RadioView, RadioPresenter>
        implements RadioView, PageCallback {
    private static final String TAG = RadioMusicFragment.class.getSimpleName();
    private RadioAdapter adapter;
    private RecyclerView recyclerView;
    private BaseListAdapter.OnItemClickListener itemClickListener;
    private LoadStateView loadingHelper;

    /**
     * The layouts must be set here, before the base fragment inflates them. A vertical screen gets
     * the vertical title bar and the `_ver` content layout. Any other screen gets the standard
     * pair.
     */
    public RadioMusicFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_radio_music_ver);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_radio_music);
        }
    }

    /**
     * This must run before initRecyclerView in onViewCreated, which attaches this adapter. The
     * listener is kept in a field so onDestroyView can clear it.
     */
    private void initAdapter() {
        adapter = new RadioAdapter(this);
        itemClickListener = (adapter, position) -> onRadioItemClick(adapter, position);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * The statistics path is the fragment's source type as root, with the station name appended as
     * a child. The same path is passed to playback and to every report below.
     */
    private void onRadioItemClick(BaseListAdapter adapter, int position) {
        RadioInfo radio = (RadioInfo) adapter.getItem(position);
        int rid = radio.getRadioId();

        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild(SourceType.makeNoEmptyStr(radio.getName()));
        String viewName = sourceType.generatePath(true);

        // The play origin is recorded globally before branching, so resume, pause and new playback
        // all count as touchscreen actions.
        final PlayFrom playFrom = PlayFrom.TOUCHSCREEN;
        KwCarPlay.setPlayFrom(playFrom);
        // Tapping the radio that is already current toggles it. BUFFERING counts as playing here,
        // so a tap while buffering pauses rather than resumes. Tapping any other radio starts it
        // fresh by id and name.
        if (PlayerStateManager.getInstance().isNowPlayingRadio(rid)) {
            if (PlayerManager.getInstance().getStatus() != PlayProxy.Status.PLAYING &&
                    PlayerManager.getInstance().getStatus() != PlayProxy.Status.BUFFERING) {
                PlayController.getInstance().resumePlay(1, ContinuePlayFrom.RADIO_MUSIC_FRG);
                StatisticsReporter.report(viewName,"PLAY");
            } else {
                PlayController.getInstance().pausePlay(1);
                StatisticsReporter.report(viewName,"PAUSE");
            }
        } else {
            PlayController.getInstance().playRadioTrack(radio.getRadioId(), radio.getName(), viewName, playFrom.getValue());
            StatisticsReporter.report(viewName, "PLAY");
        }
    }

    /**
     * The same value is passed for both item-size arguments. The null check matters because
     * onDestroyView sets the adapter to null.
     */
    private void onSpanCountChanged(Integer spanCount) {
        if (adapter != null) {
            adapter.setItemSize(spanCount, spanCount);
        }
    }

    /**
     * A retry repeats the initial request with the same argument 0 that onFirstVisible uses.
     */
    private void onRetryLoad() {
        presenter.loadRadios(0);
    }

    private static void onBackClick(View v) {
        NavManager.popBackStack();
    }

    /**
     * The previous state is hidden first so only one indicator shows. The mapping is: 3 shows a
     * network error, 2 shows a server error, and any other value shows the empty view. Calls are
     * ignored until onFirstVisible has created the helper.
     */
    @Override
    public void onLoadStateChanged(int loadType) {
        if (loadingHelper == null) {
            return;
        }
        loadingHelper.hideState();
        if (loadType == 3) {
            loadingHelper.showNetworkError();
        } else if (loadType == 2) {
            loadingHelper.showServerError();
        } else {
            loadingHelper.showEmpty();
        }
    }

    /**
     * When deep is true, the root background becomes deep_background and adapter items are
     * highlighted. Otherwise main_background_color is used. onViewCreated passes the night-mode
     * flag, so this also serves as the skin refresh.
     */
    @Override
    protected void updateLoginState(boolean deep) {
        super.updateLoginState(deep);
        SkinManager skinManager = SkinManager.getInstance();
        View view = getRootView();
        ViewUtils.setBackgroundColor(skinManager.getColor(deep ? R.color.deep_background : R.color.main_background_color), view);

        if (adapter != null) {
            adapter.setHighlighted(deep);
        }

        ModuleFacade.impl.skinHelper().applySkin(this, deep);
    }

    @Override
    public void onNoNetwork() {
        FragmentHelper.handleNoNetwork(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        // The helper is only created when a root view exists. Without it, the loading, error and
        // success callbacks skip their state changes.
        super.onFirstVisible(savedInstanceState);
        View rootView = getRootView();
        if (rootView != null) {
            loadingHelper = new LoadStateView(rootView, this::onRetryLoad);
        }
        // The view is attached before loadRadios so the presenter's callbacks have a target.
        presenter.attachView(this);
        presenter.loadRadios(0);
    }

    @Override
    public void showLoading() {
        if (loadingHelper != null) {
            loadingHelper.showLoading();
        }
    }

    /**
     * Two layout strategies are used. In auto-fit mode, the recycler gets horizontal padding equal
     * to the column space. An AutoFitGridManager then derives the span count from the cover width
     * and resizes items through onSpanCountChanged. Otherwise, a factory grid manager and a
     * wide-aware decoration are installed.
     */
    @Override
    protected RecyclerView initRecyclerView(View contentView, int recyclerId) {
        RecyclerView recyclerView = contentView.findViewById(recyclerId);
        final boolean isWide = DeviceUtils.isWideScreen(true, KwApp.getInstance());

        if (ModuleFacade.impl.isAutoFitGrid()) {
            int gridColumnSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(gridColumnSpace, 0, gridColumnSpace, 0);

            // On wide screens, the parent's left and right padding is zeroed while its top and
            // bottom are kept. The recycler's own padding then sets the side margins.
            if (isWide) {
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    parentView.setPadding(0, parentView.getPaddingTop(),
                            0, parentView.getPaddingBottom());
                }
            }

            int coverWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int rowSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, coverWidth, gridColumnSpace, rowSpace,
                    spanCount -> onSpanCountChanged(spanCount));
        } else {
            recyclerView.setLayoutManager(GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isWide));
            RecyclerView.ItemDecoration itemDecoration = DecorationFactory.createWideDecoration(isWide);
            recyclerView.addItemDecoration(itemDecoration);
        }

        // Every scroll-state change is reported under the "RADIO_LIST" key with category 2.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ScrollStatistics.INSTANCE.reportScrollState(2, "RADIO_LIST", newState);
            }
        });

        // The base-class hook runs after the layout manager, decoration and scroll listener are
        // installed.
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @Override
    protected RadioPresenter createPresenter() {
        return new RadioPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The listener is detached before release, and the field is nulled afterwards. Later
     * span-count callbacks then see null and skip.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            itemClickListener = null;
            adapter.release();
            adapter = null;
        }
    }

    /**
     * The new list replaces the adapter's items after any loading or error overlay is hidden.
     */
    @Override
    public void onSuccess(List<RadioInfo> radioInfos) {
        if (loadingHelper != null) {
            loadingHelper.hideState();
        }
        adapter.setItems(radioInfos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are parsed before anything that reads the source type, such as the view helper
        // below.
        parseParams(savedInstanceState, getArguments());

        TextView titleView = view.findViewById(R.id.text_title);
        titleView.setText(KwApp.getInstance().getString(R.string.music_radio));
        TextView backBtn = view.findViewById(R.id.tv_icon_back);
        ViewUtils.setOnClickListener((v) -> {
            onBackClick(v);
        }, backBtn);

        // The adapter must exist before the recycler is built and the adapter is attached to it.
        initAdapter();
        recyclerView = initRecyclerView(view, R.id.rv_content);
        recyclerView.setAdapter(adapter);

        View playView = view.findViewById(R.id.layout_play_big);
        // The big play-control helper is only set up on non-vertical screens whose layout contains
        // layout_play_big.
        if (!DeviceUtils.isVerticalScreen() && playView != null) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        updateLoginState(SkinManager.getInstance().isNightMode());
    }
}
