/*
 * Shows one FM list, either collected or national, chosen by the LocalFmBean passed as "localFm"
 * in the arguments. onCreate reads that bean, and onViewCreated builds the title, back button,
 * grid and adapter. onFirstVisible attaches the presenter and calls loadByType, which picks the
 * presenter method. Results arrive in onSuccess and are appended to the adapter, while failures go
 * through onLoadStateChanged to the LoadStateView, whose retry runs loadByType again. Tapping a
 * row hands the adapter's whole list and the tapped position to the playback controller.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.PlayController;

import app.skin.SkinManager;

import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.LocalFmBean;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import java.util.List;

import navigation.BundleUtils;
import navigation.NavManager;

// 显示fm列表的界面
public class RadioFmListFragment extends BaseMvpFragment<RadioFmListView, RadioFmListPresenter> implements RadioFmListView {
    private static final String TAG = RadioFmListFragment.class.getSimpleName();
    private View listLayout;
    private RecyclerView recyclerView;
    private RadioFmListAdapter adapter;
    private View playControlView;
    /**
     * Read once in onCreate. When it is null, the title is blank and loadByType loads nothing.
     */
    private LocalFmBean localFm; // 显示的fm类型
    private LoadStateView stateView;

    public RadioFmListFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.fragment_radio_fm_list);
    }

    @Override
    public void onLoadStateChanged(int state) {
        if (stateView == null) return;
        stateView.hideState();
        // 3 shows empty, 2 shows a network error, and any other code shows a server error.
        if (state == 3) {
            stateView.showEmpty();
        } else if (state == 2) {
            stateView.showNetworkError();
        } else {
            stateView.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isLogout) {
        super.updateLoginState(isLogout);
        int bgColor = SkinManager.getInstance().getColor(isLogout ? R.color.deep_background : R.color.main_background_color);
        ViewUtils.setBackgroundColor(bgColor, getRootView());

        // adapter is null until onViewCreated. When it exists, passing the flag rebinds rows only
        // if the flag changed.
        if (adapter != null) {
            adapter.setNightMode(isLogout);
        }

        // Fully qualified because the imported PlayController is a different class, used for
        // playback in onItemClick.
        cn.zenrevik.mod.playcontrol.PlayController playController = getViewHelper();
        if (playController != null) {
            playController.updateTheme(isLogout);
        }
    }

    @Override
    protected void onFirstVisible(@Nullable Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View root = getRootView();
        if (root != null) {
            // stateView exists only after this point, so earlier loading or error callbacks are
            // ignored.
            stateView = new LoadStateView(root, this::retryLoad);
        }
        presenter.attachView(this);
        loadByType();
    }

    @Override
    public void showLoading() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    @Override
    protected RecyclerView initRecyclerView(View rootView, int recycleId) {
        RecyclerView recyclerView = rootView.findViewById(recycleId);

        // The layout manager and the decoration take the same orientation flag, so the spacing
        // matches the grid shape.
        boolean isVertical = DeviceUtils.isVerticalLayout(true, KwApp.getInstance());
        RecyclerView.LayoutManager layoutManager = GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isVertical);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(DecorationFactory.createGridDecoration(isVertical));

        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @Override
    protected RadioFmListPresenter createPresenter() {
        return new RadioFmListPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Read here so that onViewCreated can use it for the title.
        localFm = (LocalFmBean) BundleUtils.getValue(bundle, "localFm");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSuccess(List<FMContent> fmList) {
        if (stateView != null) {
            stateView.hideState();
        }
        // Adds the delivered list after any rows already shown.
        adapter.addItems(fmList);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleView = view.findViewById(R.id.text_title);
        titleView.setText(localFm == null ? "" : localFm.getName());
        TextView backView = view.findViewById(R.id.tv_icon_back);
        listLayout = view.findViewById(R.id.radio_fm_list_layout);
        // Back pops the navigation stack; the handler is static because it uses no fragment state.
        backView.setOnClickListener(RadioFmListFragment::onBackClick);

        // The adapter must exist before it is set on the RecyclerView and before updateLoginState
        // at the end, so that night mode reaches it.
        initAdapter();
        recyclerView = initRecyclerView(view, R.id.rv_content);
        recyclerView.setAdapter(adapter);
        playControlView = view.findViewById(R.id.layout_small_playcontrol);
        if (!DeviceUtils.isSmallPlayControlHidden()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void initAdapter() {
        adapter = new RadioFmListAdapter(this);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * position indexes the adapter's own list, so the player receives the full list and starts at
     * the tapped item.
     */
    private void onItemClick(BaseListAdapter baseAdapter, int position) {
        List<FMContent> list = adapter.getItems();
        PlayController.getInstance().playFm(list, position);
    }

    private void retryLoad() {
        loadByType();
    }

    private static void onBackClick(View view) {
        NavManager.popBackStack();
    }

    /**
     * Only FM_COLLECT and FM_NATIONAL start a load. Any other type, or a missing bean, loads
     * nothing and leaves the state view as it was.
     */
    private void loadByType() {
        if (localFm == null) return;
        LocalFmBean.LocalFmType type = localFm.getType();
        switch (type) {
            case FM_COLLECT:
                presenter.loadCollectFm();
                break;
            case FM_NATIONAL:
                presenter.loadNationalFm();
                break;
            default:
                break;
        }
    }
}
