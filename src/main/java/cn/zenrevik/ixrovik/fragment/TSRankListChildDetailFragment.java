/*
 * Shows the books of one child tag of a ranking tag as a one-column list with pull-to-refresh and
 * load-more, using 1-based pages of 24. onCreate reads the tag, the child tag and an optional
 * "select" position from the arguments. onViewCreated builds the list, attaches the presenter and
 * loads page 1 straight away. onBooksLoaded appends each page and uses the reported total to
 * enable or stop load-more. Tapping a book opens its album detail and reports OPEN_PAGE.
 */
package cn.zenrevik.ixrovik.fragment;

import presenters.TSRankListChildPresenter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.RankAdapter;

import logging.Logger;

import stats.StatisticsReporter;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.bean.TSChildTagListInfo;
import cn.zenrevik.bean.TSTagInfo;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import navigation.BundleUtils;
import navigation.NavManager;

import refresh.RefreshListener;

import app.activity.ToastUtil;

import page.FragmentHelper;
import page.PageCallback;
import contract.TSRankListChildView;

public class TSRankListChildDetailFragment extends BaseMvpFragment<TSRankListChildView, TSRankListChildPresenter> implements TSRankListChildView, LoadStateView.OnRetryListener, PageCallback {
	/**
	 * Prefix for this class's info logs.
	 */
	private String logTag = "ArtistChildDetailFragment";

	private LoadStateView stateView;
	private RecyclerView recyclerView;
	private RankAdapter adapter;
	private CommonRefreshLayout refreshLayout;
	private CommonScrollBar scrollBar;

	private TSTagInfo tagInfo;
	/**
	 * If this or tagInfo is missing, loadData sends no request, so the loading state stays on
	 * screen.
	 */
	private TSChildTagListInfo childTagInfo;
	/**
	 * 1-based item to scroll to after the first load; 0 means no scroll.
	 */
	private int selectPosition;

	/**
	 * Every page loaded since the last refresh, handed whole to the adapter each time.
	 */
	private List<BookBean> books = new ArrayList<BookBean>();

	private int page = 1;
	private int pageSize = 24;

	/**
	 * Picks the vertical or landscape list-only layout.
	 */
	public TSRankListChildDetailFragment() {
		if (DeviceUtils.isVerticalScreen()) {
			setContentLayoutId(R.layout.only_recycleview_ver);
		} else {
			setContentLayoutId(R.layout.only_recycleview);
		}
	}

	@Override
	public void attachHelper() {
		FragmentHelper.attach(this);
	}

	@Override
	protected TSRankListChildPresenter createPresenter() {
		return new TSRankListChildPresenter();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tagInfo = (TSTagInfo) BundleUtils.getValue(getArguments(), "tsTagInfo");
			childTagInfo = (TSChildTagListInfo) BundleUtils.getValue(getArguments(), "tSChildTagListInfo");
			// Defaults to 0, meaning no initial scroll.
			selectPosition = BundleUtils.getIntValue(getArguments(), "select", 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshLayout != null) {
			refreshLayout.release();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		stateView = new LoadStateView(view, this);
		stateView.showLoading();

		recyclerView = view.findViewById(R.id.recycle);
		refreshLayout = view.findViewById(R.id.refreshLayout);
		scrollBar = view.findViewById(R.id.scrollBar);

		// A one-column grid with matching one-column spacing passed to the decoration.
		KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
		GridSpacingDecoration decoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x29), true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(decoration);

		adapter = new RankAdapter(this);
		recyclerView.setAdapter(adapter);
		// Non-book rows are ignored. A book opens album detail under a path of this root plus the
		// book name, which is made non-empty first, and the same path is reported as OPEN_PAGE.
		adapter.setOnItemClickListener((BaseListAdapter listAdapter, int position) -> {
			if (!(listAdapter.getItem(position) instanceof BookBean)) {
				return;
			}
			BookBean bookBean = (BookBean) listAdapter.getItem(position);
			String bookName = SourceType.makeNoEmptyStr(bookBean.mName);
			SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(bookName);
			Bundle args = createArguments(bookName, sourceType);
			args.putParcelable("bookBean", bookBean);
			NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, args);
			StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");
		});
		onRecyclerViewCreated(recyclerView);

		initRefresh();

		// Unlike the tab pages, this screen attaches the presenter and requests page 1 as soon as
		// its view exists.
		presenter.attachView(this);
		loadData(true);

		if (childTagInfo != null) {
			Logger.info(logTag, "onViewCreated tagName:" + childTagInfo.getName() + " id:" + childTagInfo.getId());
		}

	}

	private void initRefresh() {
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
	 * Refresh resets to page 1 and empties the accumulated books; load-more advances by one.
	 */
	private void loadData(boolean isRefresh) {
		if (isRefresh) {
			page = 1;
			books.clear();
		} else {
			page += 1;
		}
		if (tagInfo != null && childTagInfo != null) {
			presenter.loadChildBooks(childTagInfo, tagInfo.getId(), page, pageSize);
		}
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void onBooksLoaded(KwList<BookBean> data) {
		if (childTagInfo != null) {
			Logger.info(logTag, "onSuccess tagName:" + childTagInfo.getName() + " id:" + childTagInfo.getId());
		}

		// Both finish calls run whatever gesture started the request.
		stateView.hideState();
		refreshLayout.finishLoadMore(true);
		refreshLayout.finishRefresh(true);
		List<BookBean> list = data.getList();
		books.addAll(list);

		// Load-more stays enabled while fewer books are held than the reported total. With a total
		// of 50, pages of 24 give 24 and then 48, which keeps it enabled, and the third page of 2
		// reaches 50 and stops it.
		if (books.size() < data.getTotal()) {
			refreshLayout.setNoMoreData(false);
		} else {
			refreshLayout.setNoMoreData(true);
		}
		adapter.setData(books);

		if (selectPosition > 0) {
			// Converts the 1-based selection to an adapter position. For example, select 3 scrolls
			// to item 2. This runs only once, after the first successful load.
			recyclerView.scrollToPosition(selectPosition - 1);
			selectPosition = 0;
		}
	}

	@Override
	public void onLoadError(int pageIndex) {
		// pages start at 1, so the first page failing shows the error state
		if (page == 1) {
			refreshLayout.finishRefresh(false);
			// 2 shows the network error, 3 the empty view, and any other code the server error.
			if (pageIndex == 2) {
				stateView.showNetworkError();
			} else if (pageIndex == 3) {
				stateView.showEmpty();
			} else {
				stateView.showServerError();
			}
		} else {
			// Steps the page back so the next load-more retries it; a failed page 3 leaves page at
			// 2.
			page -= 1;
			refreshLayout.finishLoadMore(false);
			ToastUtil.postToastForced("网络异常");
		}
	}

	@Override
	public void onRetry() {
		// Shows loading and reloads from page 1.
		stateView.showLoading();
		loadData(true);
	}

	@Override
	protected void updateLoginState(boolean isLogin) {
		super.updateLoginState(isLogin);
		if (adapter != null) {
			// Rows are redrawn for the new state.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onFirstVisible(Bundle savedInstanceState) {
		super.onFirstVisible(savedInstanceState);
	}

	@Override
	public void onFragmentResume() {

	}

	@Override
	public void onFragmentPause() {
		// Logs the pause and moves focus to the root view when there is one.
		Logger.debug("kuwolog", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
		if (getView() != null) {
			getView().requestFocus();
		}
	}
}
