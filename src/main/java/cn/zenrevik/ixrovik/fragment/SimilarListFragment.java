/*
 * Shows a paged, one-column list of books related to the book passed in under "bookBean", with
 * pull-to-refresh, load-more and per-row favorite buttons. onCreate reads the source book,
 * onViewCreated builds the views and registers a favorite listener on the MessageBus CACHE
 * channel, and onFirstVisible attaches the presenter and requests page 0. Every request goes
 * through loadData, which sets the page counter. Results arrive in onSuccess or onLoadError, and
 * both read that same counter to tell a refresh from a load-more. onDestroy detaches the listener
 * and releases the refresh layout.
 */
package cn.zenrevik.ixrovik.fragment;

import presenters.SimilarListPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.SimilarBookAdapter;
import app.message.MessageBus;
import app.message.MessageType;
import app.skin.SkinManager;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.ToastUtil;

import favorite.FavoriteListener;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import navigation.BundleUtils;
import navigation.NavManager;

import refresh.RefreshListener;

import userinfo.UserInfoHelper;

import page.FragmentHelper;
import page.PageCallback;
import contract.SimilarListView;

public class SimilarListFragment extends BaseMvpFragment<SimilarListView, SimilarListPresenter>
        implements SimilarListView, LoadStateView.OnRetryListener, PageCallback {
    /**
     * Recolored by updateLoginState, using the deep text color when the flag is true and the
     * shallow one otherwise.
     */
    private TextView playStateText;

    /**
     * Source book sent with every presenter request; stays null when the arguments lack
     * "bookBean".
     */
    private BookBean book;
    private SimilarBookAdapter adapter;
    /**
     * All books shown so far; null until the first success, and searched by the favorite listener
     * to find the row to update.
     */
    private List<BookBean> books;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView recyclerView;
    private LoadStateView stateView;

    private List<ChapterBean> chapters = new ArrayList<>();
    /**
     * Zero-based index of the latest request; loadData must set it before calling the presenter
     * because both result callbacks branch on it.
     */
    private int page = 0;
    private int pageSize = 30;

    {
        // Runs at construction, so the layout id is set before any lifecycle callback.
        setContentLayoutId(R.layout.fragment_search_music_result);
    }

    @Override
    public void attachHelper() {
        FragmentHelper.attach(this);
    }

    @Override
    protected SimilarListPresenter createPresenter() {
        return new SimilarListPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("bookBean")) {
                book = (BookBean) BundleUtils.getValue(args, "bookBean");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (refreshLayout != null) {
            refreshLayout.release();
        }

        // Pairs with the attach in onViewCreated so bus events stop reaching this fragment once it
        // is destroyed.
        MessageBus.getInstance().detach(MessageType.CACHE, listener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Favorite additions and removals broadcast on CACHE reach the listener below, which
        // updates the matching row.
        MessageBus.getInstance().attach(MessageType.CACHE, listener);
    }

    private void initViews(View view) {
        // The reused layout has a play bar that this screen hides.
        view.findViewById(R.id.ll_play).setVisibility(View.GONE);
        playStateText = view.findViewById(R.id.text_play_state);

        stateView = new LoadStateView(view, this);
        // Loading state stays until onSuccess or onLoadError replaces it.
        stateView.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle_view);

        KwGridLayoutManager layoutManager = new KwGridLayoutManager(
                getContext(), 1, GridLayoutManager.VERTICAL, false);
        GridSpacingDecoration decoration = new GridSpacingDecoration(1,
                (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);

        adapter = new SimilarBookAdapter(this);
        recyclerView.setAdapter(adapter);
        onRecyclerViewCreated(recyclerView);

        // Rows that are not a BookBean are ignored; otherwise album detail opens with a source
        // path made of this fragment's root plus the album-detail title.
        adapter.setOnItemClickListener((BaseListAdapter listAdapter, int position) -> {
            if (!(listAdapter.getItem(position) instanceof BookBean)) {
                return;
            }
            BookBean bookBean = (BookBean) listAdapter.getItem(position);
            String albumDetail = getResources().getString(R.string.album_detail);
            Bundle args = createArguments(albumDetail, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(albumDetail));
            args.putParcelable("bookBean", bookBean);
            NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, args);
        });

        // Signed-in users favorite the tapped book through the presenter; everyone else gets the
        // login dialog instead.
        adapter.setFavoriteListener(index -> {
            if (UserInfoHelper.isLoggedIn()) {
                presenter.addFavorite(adapter.getItem(index));
            } else {
                DialogUtils.showLoginDialog(getContext());
            }
        });

        initRefresh();

        ImageView ivPlayAll = view.findViewById(R.id.img_play_all);
        ivPlayAll.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall));
        // Applies the initial colors through updateLoginState, fed with the skin's current
        // night-mode flag.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void initRefresh() {
        // The layout is initialised and bound to the scroll bar before its listener is set, so its
        // gestures drive loadData.
        refreshLayout.init();
        refreshLayout.bindScrollBar(scrollBar);
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    /**
     * Refresh resets to page 0, and load-more advances by one. For example, after two load-mores
     * page is 2, and a refresh brings it back to 0.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            chapters.clear();
        } else {
            page += 1;
        }
        presenter.loadSimilarBooks(book, page, pageSize);
    }

    /**
     * Finds the first book whose mBookId matches the changed one and sets that row's favorite
     * flag; does nothing before the first load or when no row matches.
     */
    FavoriteListener listener = new FavoriteListener() {
        @Override
        public void onListChanged() {

        }

        @Override
        public void onFavoriteChanged(BookBean bean, boolean add) {
            if (books == null) {
                return;
            }
            int bookPosition = -1;
            for (int index = 0; index < books.size(); index++) {
                if (books.get(index).mBookId == bean.mBookId) {
                    bookPosition = index;
                    break;
                }
            }
            if (bookPosition < 0) {
                return;
            }
            if (add) {
                adapter.setFavorite(bookPosition, true);
            } else {
                adapter.setFavorite(bookPosition, false);
            }
        }
    };

    /**
     * Left empty because loading is shown by stateView instead.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void onSuccess(List<BookBean> bookList) {
        // A refresh replaces the whole list; a load-more appends to it.
        if (page > 0 && books != null) {
            // Builds a new list from the old rows plus the new page: with 30 books held, page 1
            // returning 30 gives 60.
            List<BookBean> merged = new ArrayList<>(books);
            merged.addAll(bookList);
            books = merged;
        } else {
            books = bookList;
        }
        adapter.setBooks(books);

        // A non-empty page hides the state view and re-enables load-more. An empty page shows the
        // empty view only when the adapter holds nothing, so an empty load-more keeps the existing
        // rows on screen.
        if (bookList.size() > 0) {
            if (stateView != null) {
                stateView.hideState();
            }
            refreshLayout.setNoMoreData(false);
        } else {
            if (adapter != null && adapter.getItemCount() == 0) {
                if (stateView != null) {
                    stateView.showEmpty();
                }
            }
        }
        // Page 0 means a refresh gesture is pending; any other page means a load-more.
        if (page == 0) {
            refreshLayout.finishRefresh(true);
        } else {
            refreshLayout.finishLoadMore(true);
        }
    }

    /**
     * A failed refresh shows a full-screen state chosen by code: 2 shows the network error, 3 the
     * empty view, and anything else the server error. A failed load-more only shows a
     * network-error toast.
     */
    @Override
    public void onLoadError(int pageIndex) {
        if (page == 0) {
            refreshLayout.finishRefresh(false);
            if (pageIndex == 2) {
                stateView.showNetworkError();
            } else if (pageIndex == 3) {
                stateView.showEmpty();
            } else {
                stateView.showServerError();
            }
        } else {
            // Rolls the counter back so the next load-more asks for the same page again: a failed
            // page 2 returns page to 1, and the retry requests 2.
            page -= 1;
            refreshLayout.finishLoadMore(false);
            ToastUtil.postToastForced("网络异常");
        }
    }

    /**
     * Shows the loading state and restarts from page 0.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        loadData(true);
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        if (isLogin) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.deep_text), playStateText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    R.color.shallow_text), playStateText);
        }
        if (adapter != null) {
            // Rows are redrawn so they pick up the new state.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);


        // Data is first requested when the fragment first becomes visible, not when its view is
        // created; the presenter is attached just before.
        presenter.attachView(this);
        loadData(true);
    }
}
