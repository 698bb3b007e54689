/*
 * Shows the list of relaxation sound scenes and opens a player page for the scene the user taps.
 * onViewCreated sets up the title bar, the scene list with its adapter and the load-state view,
 * attaches itself to the presenter and starts loading. The presenter reports back through
 * onLoadStart, onSceneListLoaded or onLoadStateChanged. A tap needs the network, then needs a
 * logged-in user for free scenes or an asynchronous VIP check for paid scenes, and only then
 * reaches openScene. openScene needs audio focus to already be held before it navigates to
 * RelaxSubFragment.
 */
package cn.zenrevik.kwmusiccar.ui.relax;

import mvp.RelaxPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.RequestResult;
import app.relax.RelaxSceneAdapter;
import app.skin.SkinManager;

import stats.StatisticsReporter;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.SoundSceneInfo;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.open.VipFeatureType;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.PlayController;
import app.activity.ToastUtil;

import navigation.NavManager;

import vip.VipFeatureParam;

import userinfo.UserInfoHelper;

import skinview.SkinViewHelper;

import contract.RelaxView;

import logging.Logger;

public class RelaxFragment extends BaseMvpFragment<RelaxView, RelaxPresenter>
        implements View.OnClickListener, BaseListAdapter.OnItemClickListener, LoadStateView.OnRetryListener, RelaxView {

    /**
     * Created in onViewCreated, so it is null before that; every presenter callback checks it
     * before use.
     */
    private LoadStateView statusView;
    private ImageView tipImage;
    private View relaxContent;
    /**
     * Rebuilt on each onViewCreated; onDestroyView removes its click listener, and
     * updateLoginState skips it while it is still null.
     */
    private RelaxSceneAdapter adapter;


    /**
     * The content layout is chosen once, at construction, from the screen orientation at that
     * moment.
     */
    public RelaxFragment() {
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_relax_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_relax);
        }
    }

    /**
     * Maps a scene id to a two-entry drawable pair: index 0 is shown while playing and index 1
     * while paused, which is how RelaxSubFragment.updatePlayPauseIcon reads it. Id 1 gets the
     * relax_fire pair and id 2 the relax_see pair; any other id falls through to the forest pair,
     * so scene id 7 gets relax_forest_play and relax_forest_pause.
     */
    private int[] getPlayPauseIcons(int playType) {
        int[] ints = new int[2];
        switch (playType) {
            case 1:
                ints[0] = R.drawable.relax_fire_play;
                ints[1] = R.drawable.relax_fire_pause;
                break;
            case 2:
                ints[0] = R.drawable.relax_see_play;
                ints[1] = R.drawable.relax_see_pause;
                break;
            default:
                ints[0] = R.drawable.relax_forest_play;
                ints[1] = R.drawable.relax_forest_pause;
                break;
        }
        return ints;
    }

    /**
     * A null source type logs an empty path instead of calling generatePath.
     */
    public static void reportSource(SourceType sourceType) {
        String path = sourceType != null ? sourceType.generatePath(true) : "";
        ChargeUtils.logSourcePath(null, path);
    }

    /**
     * onViewCreated passes the skin night-mode flag here, so true selects the deep background, the
     * deep tip image variant for the current orientation and the adapter's selected state.
     */
    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isLogin ? R.color.deep_background : R.color.main_background_color), getRootView());
        if (DeviceUtils.isVerticalScreen()) {
            ViewUtils.setImageResource(isLogin ? R.drawable.relax_msg_vertical_deep : R.drawable.relax_msg_vertical, tipImage);
        } else {
            ViewUtils.setImageResource(isLogin ? R.drawable.relax_msg_deep : R.drawable.relax_msg, tipImage);
        }
        if (adapter != null) {
            adapter.setSelected(isLogin);
        }
    }

    /**
     * LoadStateView was built with this fragment as its retry listener, so a retry reloads through
     * the same presenter instance.
     */
    @Override
    public void onRetry() {
        createPresenter().loadSceneList();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // onViewCreated initialises the view helper only on non-vertical screens; the null check
        // keeps resume from failing when it was never set up.
        if (getViewHelper() != null) {
            getViewHelper().updatePlayList();
        }
    }

    /**
     * Created on first use and then returned on every call, so onViewCreated, onRetry and the load
     * calls all reach the presenter that attachView was called on.
     */
    @Override
    protected RelaxPresenter createPresenter() {
        if (presenter == null) {
            presenter = new RelaxPresenter();
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_icon_back) {
            NavManager.navigateUp();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears this fragment as the adapter's click listener once its view is gone; the next
        // onViewCreated builds a fresh adapter.
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are parsed first because getSourceType and getPageName, used below, depend on
        // the fragment's parameters.
        parseParams(savedInstanceState, getArguments());
        // The view is attached before loadSceneList so the presenter has somewhere to deliver
        // onLoadStart and the result.
        createPresenter().attachView(this);

        // The shared title layout carries search, relax, home and kids entry buttons that this
        // page hides.
        SkinViewHelper.hide(view.findViewById(R.id.iv_search));
        SkinViewHelper.hide(view.findViewById(R.id.iv_top_relax));
        SkinViewHelper.hide(view.findViewById(R.id.iv_top_home));
        SkinViewHelper.hide(view.findViewById(R.id.iv_kids_module_entry));


        ((TextView) view.findViewById(R.id.text_title)).setText(getPageName());
        ((TextView) view.findViewById(R.id.tv_icon_back)).setOnClickListener(this);
        tipImage = view.findViewById(R.id.rv_relax_tip);
        relaxContent = view.findViewById(R.id.relax_content);
        RecyclerView recyclerView = view.findViewById(R.id.rv_relax);
        // The list scrolls vertically on vertical screens and horizontally otherwise, matching the
        // layout picked in the constructor.
        recyclerView.setLayoutManager(new KwLinearLayoutManager(getContext(), DeviceUtils.isVerticalScreen() ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new RelaxSceneAdapter());
        adapter.setOnItemClickListener(this);

        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        // Created before loadSceneList so onLoadStart can show the loading state instead of
        // finding a null view.
        statusView = new LoadStateView(view, this);
        createPresenter().loadSceneList();
        // Runs last because it touches tipImage and adapter, both assigned above.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    public String getPageType() {
        return "Any";
    }

    @Override
    protected String getPageName() {
        // Resolved once from resources and cached in pageName.
        if (pageName == null) {
            pageName = getString(R.string.title_relax);
        }
        return pageName;
    }

    /**
     * State 2 shows the empty view, 3 the server error view, and any other value the network error
     * view; the scene content is hidden in every case.
     */
    @Override
    public void onLoadStateChanged(int state) {
        switch (state) {
            case 2:
                SkinViewHelper.hide(relaxContent);
                if (statusView != null) {
                    statusView.showEmpty();
                }
                break;
            case 3:
                SkinViewHelper.hide(relaxContent);
                if (statusView != null) {
                    statusView.showServerError();
                }
                break;
            default:
                SkinViewHelper.hide(relaxContent);
                if (statusView != null) {
                    statusView.showNetworkError();
                }
                break;
        }
    }

    @Override
    public void onItemClick(BaseListAdapter adapter, final int position) {
        // The network check comes first, so even free scenes show a toast and stop when offline.
        if (!NetworkUtils.isAvailable()) {
            ToastUtil.postToastForced(getString(R.string.network_no_available));
            return;
        }
        // The bounds and type checks guard against a stale position or a non-scene item in the
        // adapter.
        if (adapter.getItemCount() > position) {
            Object data = adapter.getItem(position);
            if (data instanceof SoundSceneInfo) {
                final SoundSceneInfo sceneInfo = (SoundSceneInfo) adapter.getItem(position);
                // Free scenes only need a logged-in user; paid scenes skip the login check and go
                // to the VIP check below.
                if (sceneInfo.isFree()) {
                    if (!UserInfoHelper.isLoggedIn()) {
                        // 未登录提示登录
                        DialogUtils.showLoginPrompt(getActivity(), getString(R.string.relax_if_free_login));
                        return;
                    }
                } else {
                    VipFeatureParam param = new VipFeatureParam();
                    // The scene id is turned into a string, so id 12 becomes "12".
                    param.setFeatureId("" + sceneInfo.getId());
                    param.setFeatureType(VipFeatureType.RELAX);

                    // 校验会员状态
                    UserInfoHelper.requestUserInfo(param, new UserInfoHelper.LoginCallback() {
                        @Override
                        public void onResult(boolean isVip, String vipType) {
                            if (!isVip) {
                                // 非VIP跳转VIP页
                                DialogUtils.openMainPageFrom(getActivity(), "vipcontent_relax_play");
                            } else {
                                openScene(sceneInfo);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // On a failed request the locally known VIP state decides instead, so
                            // a user already marked VIP can still open the scene.
                            Logger.debug("RelaxFragment", "checkVipFeature failed error:" + errorMsg);
                            if (!UserInfoHelper.isVip()) {
                                DialogUtils.openMainPageFrom(getActivity(), "vipcontent_relax_play");
                            } else {
                                openScene(sceneInfo);
                            }
                        }
                    });
                    // Returns at once so the scene is opened only from the callback, never twice.
                    return;

                }
                // Reached only for free scenes with a logged-in user.
                openScene(sceneInfo);
            }
        }
    }


    /**
     * Opening needs audio focus already granted to PlayController; otherwise a toast is shown and
     * no navigation happens. The child source type is this page's source type plus the scene name,
     * with "unknown" when the name is null, and the same path is reported to statistics after
     * navigating.
     */
    private void openScene(SoundSceneInfo sceneInfo) {
        if (sceneInfo == null) {
            return;
        }
        PlayController controller = PlayController.getInstance();
        if (!controller.isFocusGranted()) {
            // 获取音频焦点失败
            ToastUtil.postToastForced(getString(R.string.req_audio_focus_fail));
            return;
        }
        String sceneName = sceneInfo.getName() == null ? "unknown" : sceneInfo.getName();
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType())
                .appendChild(sceneName);
        Bundle args = createArguments(sceneName, sourceType);
        args.putSerializable("soundSceneInfo", sceneInfo);
        // The key must match the one RelaxSubFragment reads; the pair comes from the scene id, so
        // id 2 passes the relax_see play and pause drawables.
        args.putIntArray("payPauseRids", getPlayPauseIcons((int) sceneInfo.getId()));
        NavManager.navigateToFragmentWithArgs(RelaxSubFragment.class, args);
        StatisticsReporter.reportOperation(sourceType.generatePath(), "OPEN_PAGE");
    }

    /**
     * Expects data and its wrapped list to be non-null; the content is shown and the load state
     * hidden before the adapter gets the list.
     */
    @Override
    public void onSceneListLoaded(RequestResult<KwList<SoundSceneInfo>> data) {
        SkinViewHelper.show(relaxContent);
        if (statusView != null) {
            statusView.hideState();
        }
        if (adapter != null) {
            adapter.setSceneList(data.getData().getList());
        }
    }

    @Override
    public void onLoadStart() {
        // Has no effect if the load starts before statusView exists.
        if (statusView != null) {
            statusView.showLoading();
        }
    }
}
