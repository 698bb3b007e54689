/*
 * Shows recommendation cards from MusicApi.getRecommend in a RecyclerView that is vertical in
 * portrait and horizontal in landscape, with a recent-playback card added as a header.
 * onContentViewCreated finds the views and starts the request. Once data arrives and the fragment
 * is still added, showCards installs the layout manager, spacing and adapter, and then asks the
 * delegate for the recent chapter. Clicks on cards and on the header navigate to detail or list
 * destinations, passing a Bundle that carries a source path and, for detail screens, id, title and
 * img.
 */
package cn.zenrevik.kwmusiccar.priletra;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recentchapter.ChapterResponse;
import recent.RecentCardView;

import app.util.NumberConverter;

import api.MusicApi;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.priletra.adpter.PrileTraRecommendCardAdapter;
import cn.zenrevik.kwmusiccar.priletra.delegate.PrileTraRecommendRepositoryDelegate;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import player.model.PrileTraParams;

import app.model2.RequestResult;

import logging.Logger;

import tracking.ScrollStatistics;

import java.util.List;

public class PrileTraRecommendFragment extends BaseKuwoFragment {

    private RecyclerView recyclerView;

    private RecentCardView recentPlayView;

    private PrileTraRecommendCardAdapter cardAdapter;
    private View contentView;

    private NavController navController;

    /**
     * Created together with the fragment; fetchRecentChapter is given this fragment's
     * ViewModelStore.
     */
    private final PrileTraRecommendRepositoryDelegate delegate = new PrileTraRecommendRepositoryDelegate();

    public PrileTraRecommendFragment() {
        setContentLayoutId(R.layout.priletra_recommend);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(inflater, rootView, savedInstanceState);
        this.contentView = getRootView();
        initViews(contentView);
    }

    private void initViews(View rootView) {

        navController = NavHostFragment.findNavController(this);

        recyclerView = rootView.findViewById(R.id.recycle);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动状态统计
                ScrollStatistics.instance.reportScrollState(2, "PRILETRA_PAGE", newState);
            }
        });
        // Called from initViews, so every creation of the content view issues a fresh
        // recommendation request.
        requestData();
    }

    private void requestData() {
        MusicApi.getRecommend((resp) -> {
            onDataLoaded(resp);
        });
    }

    private void onDataLoaded(RequestResult<List<PrileTraParams>> resp) {
        // The response may arrive after the fragment is detached, and it is then ignored. A failed
        // response is also ignored, which leaves the list without an adapter.
        if (isAdded()) {
            if (resp.isOk()) {
                showCards(resp);
            }
        }
    }

    private void showCards(RequestResult<List<PrileTraParams>> resp) {
        LinearLayoutManager layoutManager = null;
        RecyclerView.ItemDecoration decoration;
        // Portrait spacing is 25 on the left and right and 10 on the top and bottom. Landscape
        // spacing is 37.5 on the left of the first item and 20 on the left of the others, with 7.5
        // on the top and bottom and none on the right. All values are converted through toPx.
        if (DeviceUtils.isPortrait()) {
            layoutManager = new LinearLayoutManager(getContext());
            decoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = NumberConverter.converter.toPx(25);
                    outRect.right = NumberConverter.converter.toPx(25);
                    outRect.top = NumberConverter.converter.toPx(10);
                    outRect.bottom = NumberConverter.converter.toPx(10);
                }
            };
        } else {
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            decoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = parent.getChildAdapterPosition(view) == 0 ? NumberConverter.converter.toPx(37.5f) : NumberConverter.converter.toPx(20);
                    outRect.top = NumberConverter.converter.toPx(7.5f);
                    outRect.bottom = NumberConverter.converter.toPx(7.5f);
                }
            };
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        cardAdapter = new PrileTraRecommendCardAdapter(resp.getData(), (name, item, pos) -> onCardClick(name, item, pos));
        recyclerView.setAdapter(cardAdapter);

        // The recent chapter is fetched only after cardAdapter exists, because updateRecentCard
        // returns early while it is null.
        loadRecommendData();
    }

    private void loadRecommendData() {
        delegate.fetchRecentChapter(getViewModelStore(), response -> updateRecentCard(response));
    }

    private void updateRecentCard(ChapterResponse response) {
        Context context = getContext();
        // Skips the update if the fragment has no context or the cards have not been shown yet.
        if (context == null || cardAdapter == null) return;

        // The header is created and its listener attached only when the adapter has no header, so
        // later responses reuse the same RecentCardView.
        if (cardAdapter.getHeaderCount() == 0) {
            recentPlayView = new RecentCardView(context);
            cardAdapter.addHeaderView(recentPlayView);
            recentPlayView.setListener(new RecentCardView.Listener() {
                @Override
                public void onMoreClick() {
                    // Builds a source path of root / the "my recent play" string and opens the
                    // recent chapter list; any failure is logged.
                    try {

                        //点击更多
                        String name = getResources().getString(R.string.young_mode_my_recent_play);
                        String prefix = SourceType.makeNoEmptyStr(name);
                        Bundle args = createArguments(prefix, SourceType.makeSourceTypeWithRoot(getSourceType())
                                .appendChild(prefix));

                        NavOptions navOptions = new NavOptions.Builder()
                                .setLaunchSingleTop(true)
                                .setPopUpTo(R.id.RecentChapterListFragment, true)
                                .build();
                        navController.navigate(R.id.action_younmode_to_recentChapterListFragment, args, navOptions);
                    } catch (Throwable e) {
                        Logger.d("PrileTraRecommendFragment", "跳转异常 " + e.getMessage());
                    }
                }

                @Override
                public void onRecentClick(@Nullable ChapterResponse chapterResponse) {
                    //点击最近播放
                    try {
                        // Does nothing when there is no response or it carries no RecentBean.
                        if (chapterResponse == null || chapterResponse.getRecentBean() == null) return;

                        RecentBean recentBean = chapterResponse.getRecentBean();

                        String sourceData = getResources().getString(R.string.young_mode_my_recent_play);
                        sourceData = SourceType.makeNoEmptyStr(sourceData);
                        String title = SourceType.makeNoEmptyStr(recentBean.bookName);
                        Bundle args = createArguments(title, SourceType.makeSourceTypeWithRoot(getSourceType())
                                .appendChild(sourceData).appendChild(title));

                        // The id comes from bookId and the title from chapterName, and the
                        // destination is the same detail screen used by type-1 cards.
                        args.putLong("id", recentBean.bookId);
                        args.putString("title", recentBean.chapterName);
                        args.putString("img", recentBean.img);


                        NavOptions navOptions = new NavOptions.Builder()
                                .setLaunchSingleTop(true)
                                .setPopUpTo(R.id.PrileTraDetailFragment, true)
                                .build();
                        navController.navigate(R.id.action_younmode_to_detailFragment, args, navOptions);

                    } catch (Exception e) {
                        Logger.d("PrileTraRecommendFragment", "跳转异常 " + e.getMessage());
                    }
                }
            });
        }
        // Every response is passed to the adapter, including those that arrive after the header
        // already exists.
        cardAdapter.setRecentChapter(response);
    }

    private void onCardClick(String name, PrileTraParams.Item item, int pos) {
        navigateToDetail(name, item);
    }

    /**
     * The arguments are built before the try block. Long.parseLong converts the string id (for
     * example "123" becomes 123L); a non-numeric id throws, which is caught and logged, and no
     * navigation happens. Type 1 opens the detail destination and other types open the music
     * detail destination.
     */
    private void navigateToDetail(String name, PrileTraParams.Item item) {
        String prefix = SourceType.makeNoEmptyStr(name);
        String title = SourceType.makeNoEmptyStr(item.getTitle());
        Bundle args = createArguments(title, SourceType.makeSourceTypeWithRoot(getSourceType()).
                appendChild(prefix).appendChild(title));

        try {

            args.putLong("id", Long.parseLong(item.getId()));

            args.putString("title", item.getTitle());
            args.putString("img", item.getImg());

            if (item.getType() == 1) {

                //推荐 type=1
                NavOptions navOptions = new NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.PrileTraDetailFragment, true)
                        .build();
                navController.navigate(R.id.action_younmode_to_detailFragment, args, navOptions);
            } else {
                NavOptions navOptions = new NavOptions.Builder().setLaunchSingleTop(true)
                        .setPopUpTo(R.id.PrileTraMuiscDetailFragment, true)
                        .build();
                navController.navigate(R.id.action_younmode_to_musicdetailFragment, args, navOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("PrileTraRecommendFragment", "json error " + e.getMessage());
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports page entry only when the "index" argument is 0; the default of -1 covers the
        // case where the argument is absent.
        if (getArguments()!=null&&(getArguments().getInt("index", -1) == 0)){
            reportPageIn();
        }
    }

    @Override
    public void onFragmentPause() {
        // When paused, moves focus to the fragment's root view if that view exists.
        Logger.d("PrileTraRecommendFragment", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        if (getView() != null) {
            getView().requestFocus();
        }
    }
}
