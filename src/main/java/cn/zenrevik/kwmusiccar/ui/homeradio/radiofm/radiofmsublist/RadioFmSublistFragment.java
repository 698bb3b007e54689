/*
 * Shows one FM list as a grid. The pager creates it with listType and listId in its arguments, and
 * onCreate reads them back. onFirstVisible attaches the presenter and loads either a category
 * (type 1) or a location's station list. onSuccess appends the results to the adapter.
 * onViewCreated makes the adapter and the recycler view, and it must run before onSuccess, which
 * uses the adapter without a null check. Tapping an item passes the adapter's whole list and the
 * tapped index to playback.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmsublist;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import baseadapter.BaseListAdapter;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.LinkedList;
import java.util.List;

import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;
import app.activity.PlayController;
import app.skin.SkinManager;

public class RadioFmSublistFragment extends BaseMvpFragment<RadioFmSublistView, RadioFmSublistPresenter> implements RadioFmSublistView {

    private static final String TAG = RadioFmSublistFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RadioFmSublistAdapter adapter;
    private LoadStateView statusView;

    private View rootLayout;
    /**
     * Set only in onCreate from the arguments; 1 means category, anything else means location.
     */
    private int listType;
    private long listId;

    /**
     * A listType of 1 loads the category with this id. Any other value loads the station list of a
     * location.
     * They travel in the arguments, so a page that the system restores loads the same list.
     */
    public RadioFmSublistFragment(int listType, long listId) {
        // Calls the no-arg constructor first so both constructors share the content layout.
        this();
        Bundle args = new Bundle();
        args.putInt("listType", listType);
        args.putLong("listId", listId);
        setArguments(args);
    }

    /**
     * The system uses this constructor when it recreates the fragment; the arguments then supply
     * the type and id.
     */
    public RadioFmSublistFragment() {
        setContentLayoutId(R.layout.fragment_radio_fm_category_detail);
    }

    /**
     * Same code mapping as the location page: 3 empty, 2 network error, otherwise server error.
     */
    @Override
    public void onLoadStateChanged(int statusCode) {
        if (statusView == null) {
            return;
        }

        statusView.hideState();
        if (statusCode == 3) {
            statusView.showEmpty();
        } else if (statusCode == 2) {
            statusView.showNetworkError();
        } else {
            statusView.showServerError();
        }
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);

        int bgColor = SkinManager.getInstance().getColor(isNight ? R.color.deep_background : R.color.main_background_color);
        ViewUtils.setBackgroundColor(bgColor, rootLayout);

        // The adapter is null until onViewCreated, so an earlier theme call only recolors the
        // root.
        if (adapter != null) {
            adapter.setDeepTheme(isNight);
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View root = getRootView();
        if (root != null) {
            // Retrying reloads the same type and id that were read in onCreate.
            statusView = new LoadStateView(root, this::retryLoad);
        }

        presenter.attachView(this);
        loadList();
    }

    @Override
    public void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    protected RecyclerView initRecyclerView(View root, int id) {
        RecyclerView view = root.findViewById(id);
        // The same isLarge value drives both the layout manager and the decoration so their column
        // layouts agree.
        boolean isLarge = DeviceUtils.isLargeScreen(true, KwApp.getInstance());

        RecyclerView.LayoutManager layoutManager = GridLayoutManagerFactory.createGridLayoutManager(getActivity(), isLarge);
        view.setLayoutManager(layoutManager);
        onRecyclerViewCreated(view);

        RecyclerView.ItemDecoration decoration = DecorationFactory.createTwoColumnDecoration(isLarge);
        view.addItemDecoration(decoration);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if none were set, so an instance made with the no-arg
        // constructor needs arguments before onCreate.
        listType = requireArguments().getInt("listType");
        listId = requireArguments().getLong("listId");
    }

    @Override
    public void onSuccess(List<FMContent> list) {
        if (statusView != null) {
            statusView.hideState();
        }

        // Results are appended to whatever the adapter already holds.
        adapter.appendItems(list);
    }

    @Override
    protected RadioFmSublistPresenter createPresenter() {
        return new RadioFmSublistPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the recycler view is given it below.
        setupAdapter();

        rootLayout = view.findViewById(R.id.root_layout);
        recyclerView = initRecyclerView(view, R.id.rv_content);
        recyclerView.setAdapter(adapter);

        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void setupAdapter() {
        adapter = new RadioFmSublistAdapter(this);
        adapter.setOnItemClickListener((listAdapter, position) -> onItemClicked(listAdapter, position));
    }

    private void onItemClicked(BaseListAdapter listAdapter, int position) {
        // playFm receives the adapter's live list together with the tapped index.
        LinkedList<FMContent> items = adapter.getItems();
        PlayController.getInstance().playFm(items, position);
    }

    private void loadList() {
        // list type 1 loads a category, any other type a location
        if (listType == 1) {
            presenter.loadCategoryList(listId);
        } else {
            presenter.loadStationList(listId);
        }
    }

    private void retryLoad() {
        loadList();
    }
}
