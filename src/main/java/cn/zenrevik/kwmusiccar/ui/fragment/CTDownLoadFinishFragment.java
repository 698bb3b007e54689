/*
 * Lists books whose downloads have finished, one per row, using data read from the download
 * engine. The list loads once when the view is built. It reloads whenever the download listener
 * reports a finished task, a changed task or a new task list; that listener is attached on first
 * visibility and detached in onDestroy. Each reload replaces the books field, stamps a source path
 * on every book and pushes the list to the adapter. Deleting a book asks for confirmation, removes
 * its finished tasks through the engine and then reloads. Tapping a book opens a download detail
 * fragment.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import baseadapter.BaseListAdapter;
import app.adapter.DownloadFinishedAdapter;
import app.delegate.ModuleFacade;
import app.message.MessageBus;
import app.message.MessageType;
import app.services.Services;
import app.skin.SkinManager;
import decoration.GridSpacingDecoration;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.IxroVikDownloadAlbumDetailFragment;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import listener.DownloadEventListener;
import task.DownloadTask;

import page.FragmentHelper;
import page.PageCallback;

public class CTDownLoadFinishFragment extends LazyLoadFragment implements LoadStateView.OnRetryListener, PageCallback {

    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private DownloadFinishedAdapter adapter;
    protected LoadStateView statusHelper = null;
    /**
     * This field is replaced on every reload by the list the engine returns, never edited in
     * place.
     */
    private List<BookBean> books = new ArrayList<>();
    private View batchView;
    /**
     * Read only in initViews, and only used in landscape. It takes effect only if
     * setHasBottomPadding is called before the view is created.
     */
    private boolean hasBottomPadding = false;

    private TextView playStateText;
    private TextView operationText;
    private TextView operationIcon;

    /**
     * Progress and per-chapter results are ignored. Finish, change and list events all reload the
     * whole list from the engine.
     */
    private DownloadEventListener downloadListener = new DownloadEventListener() {

        @Override
        public void onTaskProgress(DownloadTask task) {
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            loadDownloadedBooks();
        }

        @Override
        public void onTaskChanged(DownloadTask task) {
            loadDownloadedBooks();
        }

        @Override
        public void onChapterResult(ChapterBean chapterBean, int downloadState, String msg) {
        }

        @Override
        public void onTaskListChanged(List<DownloadTask> tasks) {
            loadDownloadedBooks();
        }
    };

    public CTDownLoadFinishFragment() {
        setContentLayoutId(R.layout.fragment_downloaded_ct);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        playStateText = view.findViewById(R.id.text_play_state);
        operationText = view.findViewById(R.id.text_operation);
        operationIcon = view.findViewById(R.id.iv_operation);
        // 状态控制
        statusHelper = new LoadStateView(view, this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle_view);
        // A one-column grid, so each book takes a full row.
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecoration);
        if (hasBottomPadding && !DeviceUtils.isPortrait()) {
            ModuleFacade.impl.applyBottomPadding(recyclerView, getResources().getDimensionPixelOffset(R.dimen.y110));
        }
        adapter = new DownloadFinishedAdapter(this, getContext(), new DownloadFinishedAdapter.OnBookDeleteListener() {
            @Override
            public void onBookDelete(long bookId) {
                // Either button dismisses the dialog, but only the positive button deletes
                // anything.
                DialogUtils.showConfirmDialog(getContext(), "星河提示", "是否删除此书下载的全部章节？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Removes every finished task for this book id. The reload that
                            // follows drops the book's row, or shows the empty state if it was the
                            // last one.
                            Services.getEngine().deleteFinishedTasksByBookId(bookId);
                            loadDownloadedBooks();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter baseListAdapter, int position) {
                // Rows that are not BookBean instances ignore the tap.
                if (baseListAdapter.getItem(position) instanceof BookBean) {
                    BookBean bookBean = (BookBean) baseListAdapter.getItem(position);
                    String name = SourceType.makeNoEmptyStr(bookBean.mName);
                    Bundle args = BaseKuwoFragment.createArguments(name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name));
                    args.putParcelable("bookBean", bookBean);
                    NavManager.navigateToFragmentWithArgs(IxroVikDownloadAlbumDetailFragment.class, args);
                }
            }
        });
        onRecyclerViewCreated(recyclerView);

        // 绑定 滚动条
        bindScrollBar();

        batchView = view.findViewById(R.id.ll_batch);
        batchView.setOnClickListener(CTDownLoadFinishFragment::onBatchClick);

        // The first load happens here. The download listener is attached later, in onFirstVisible.
        loadDownloadedBooks();

        ImageView allPlay = view.findViewById(R.id.img_play_all);
        allPlay.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall));
        // Applies the current night-mode colours to the header texts straight away.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private static void onBatchClick(View v) {
    }

    /**
     * 刷新列表
     */
    private void loadDownloadedBooks() {
        // The engine's result may be null; refreshList treats null the same as an empty list.
        books = Services.getEngine().getBooks();
        refreshList();
    }

    private void refreshList() {
        // Returns early if initViews has not built the adapter yet.
        if (adapter == null)
            return;
        // A non-empty list hides the state view and stamps source paths. A null or empty list
        // shows the empty state instead.
        if (books != null && !books.isEmpty()) {
            statusHelper.hideState();
            SourceType sourceType = this.getSourceType();
            for (BookBean songListBean : this.books) {
                // Both lsrc and psrc get the same path, generated from this page's source type.
                songListBean.lsrc = songListBean.psrc = SourceType.makeSourceTypeWithRoot(sourceType).generatePath();
            }
            adapter.setBooks(books);
        } else {
            statusHelper.showEmpty();
        }
        // This also runs in the empty branch, so the adapter drops the rows of the last non-empty
        // list.
        adapter.setBooks(books);
    }

    private void bindScrollBar() {
        refreshLayout.bindScrollBar(scrollBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the attach in onFirstVisible.
        MessageBus.getInstance().detach(MessageType.UPDATE, downloadListener);
    }

    @Override
    protected void onFirstVisible(Bundle args) {
        super.onFirstVisible(args);
        MessageBus.getInstance().attach(MessageType.UPDATE, downloadListener);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        // Night mode uses the deep text colour and day mode the shallow one, applied to the header
        // texts and icon.
        if (isNightMode) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), playStateText, operationText, operationIcon);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), playStateText, operationText, operationIcon);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

        // statusHelper is still null if this runs before initViews.
        if (statusHelper != null)
            statusHelper.refreshColors();
    }

    @Override
    public void onRetry() {

    }

    public void setHasBottomPadding(boolean hasBottomPadding) {
        this.hasBottomPadding = hasBottomPadding;
    }

    @Override
    public void reportPage() {
        FragmentHelper.report(this);
    }
}
