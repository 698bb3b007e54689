/*
 * Shows the programme schedule of the FM station passed in its arguments under "fmContent", then
 * highlights and scrolls to the programme on air. onCreate reads the station. onViewCreated sets
 * the title and wires the adapter to the list. onFirstVisible attaches the presenter and asks it
 * to load the station's programmes. The presenter answers through showPrograms or
 * onLoadStateChanged, which drive the adapter and a LoadStateView that offers a retry. Without a
 * station the title stays unset and nothing is loaded.
 */
package cn.zenrevik.kwmusiccar.ui.nowplayingfm;

import app.ui.DecorationFactory;
import app.ui.GridLayoutManagerFactory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.bean.fm.FmProgramData.FmProgram;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import navigation.BundleUtils;
import navigation.NavManager;

import java.util.List;

public class FmProgramFragment extends BaseMvpFragment<FmProgramView, FmProgramPresenter>
        implements FmProgramView {

    private RecyclerView recyclerView;
    private FmProgramAdapter adapter;
    /**
     * Null when the arguments carry no station; every use checks for that except loadPrograms.
     */
    FMContent fmContent;
    private LoadStateView stateView;

    public FmProgramFragment() {
        setContentLayoutId(R.layout.fragment_fm_program);
    }

    @Override
    public void onLoadStateChanged(int state) {
        // The state view exists only if a root view and a station were both present in
        // onFirstVisible.
        if (stateView == null) {
            return;
        }
        stateView.hideState();
        // The presenter passes 3 for an empty or missing schedule. 2 shows the network error, and
        // any other code falls through to the server error view.
        if (state == 3) {
            stateView.showEmpty();
        } else if (state == 2) {
            stateView.showNetworkError();
        } else {
            stateView.showServerError();
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View rootView = getRootView();
        if (rootView != null && fmContent != null) {
            // The retry callback can use fmContent without a null check, because this view is
            // created only when fmContent is non-null.
            stateView = new LoadStateView(rootView, () -> loadPrograms());
        }
        // The view is attached before the load starts, so the presenter's loading and result
        // callbacks have a target.
        presenter.attachView(this);
        if (fmContent != null) {
            presenter.loadProgramList(fmContent.getFmId());
        }
    }

    /**
     * Reached only from the state view's retry action.
     */
    private void loadPrograms() {
        presenter.loadProgramList(fmContent.getFmId());
    }

    @Override
    public void showLoading() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    @Override
    protected RecyclerView initRecyclerView(@NonNull View rootView, int recyclerResId) {
        RecyclerView recyclerView = rootView.findViewById(recyclerResId);
        // Orientation chooses both the layout manager and the item spacing.
        boolean landscape = DeviceUtils.isLandscape(true, KwApp.getInstance());
        recyclerView.setLayoutManager(GridLayoutManagerFactory.createLinearLayoutManager(getActivity(), landscape));
        recyclerView.addItemDecoration(DecorationFactory.createListDecoration(landscape));
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @Override
    public void showPrograms(List<FmProgram> programList, int currentPosition) {
        if (stateView != null) {
            stateView.hideState();
        }
        // Items are added before the selection and scroll, so the target position already exists.
        adapter.addItems(programList);
        adapter.setSelectedPosition(currentPosition);
        recyclerView.scrollToPosition(currentPosition);
    }

    @Override
    protected FmProgramPresenter createPresenter() {
        return new FmProgramPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Filled by NowPlayingFmFragment when it navigates here.
        fmContent = (FMContent) BundleUtils.getValue(bundle, "fmContent");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_icon_back).setOnClickListener(FmProgramFragment::onBackClicked);
        if (fmContent != null) {
            // The title is the station name followed by the programme-list string.
            title.setText(StringUtils.format("%s%s", fmContent.getName(), getString(R.string.fm_program_list)));
        }
        adapter = new FmProgramAdapter();
        recyclerView = initRecyclerView(view, R.id.rv_content);
        recyclerView.setAdapter(adapter);
    }

    private static void onBackClicked(View v) {
        NavManager.popBackStack();
    }
}
