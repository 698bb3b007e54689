/*
 * Shows pending download tasks, one per row, and lets the user pause, resume or delete them. The
 * items list pairs each pending task with its chapter. loadItems rebuilds it from the engine, and
 * refreshStatus hands it to the adapter and switches between the list and the empty state. The
 * download listener is attached in onViewCreated and detached in onDestroy, and it routes every
 * event to onDownloadChanged. That method updates a single row when the event's task matches a
 * listed chapter, and otherwise rebuilds the whole list. Tapping a row pauses a downloading task
 * or starts any other.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.ToastUtil;
import baseadapter.BaseListAdapter;
import app.adapter.DownloadTaskAdapter;
import app.message.MessageBus;
import app.message.MessageType;
import app.services.Services;
import app.skin.SkinManager;
import decoration.GridSpacingDecoration;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import model.DownloadItem;
import listener.DownloadEventListener;
import task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import page.FragmentHelper;
import page.PageCallback;

public class CTDownLoadingFragment extends LazyLoadFragment implements LoadStateView.OnRetryListener, PageCallback {

    private RecyclerView recyclerView;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private DownloadTaskAdapter adapter;
    protected LoadStateView statusHelper = null;
    /**
     * This same list is passed to the adapter by setTasks and then cleared or shrunk in place. Row
     * positions in the adapter and in this list therefore stay aligned.
     */
    private List<DownloadItem> items = new ArrayList<>();

    /**
     * Task events pass the task along so a single row can be updated. Chapter results and list
     * changes pass null, which forces a full reload.
     */
    private DownloadEventListener downloadListener = new DownloadEventListener() {

        @Override
        public void onTaskProgress(DownloadTask downloadTask) {
            onDownloadChanged(downloadTask);
        }

        @Override
        public void onTaskFinished(DownloadTask downloadTask) {
            onDownloadChanged(downloadTask);
        }

        @Override
        public void onTaskChanged(DownloadTask downloadTask) {
            onDownloadChanged(downloadTask);
        }

        @Override
        public void onChapterResult(ChapterBean chapterBean, int downloadState, String msg) {
            onDownloadChanged(null);
        }

        @Override
        public void onTaskListChanged(List<DownloadTask> tasks) {
            onDownloadChanged(null);
        }
    };

    public CTDownLoadingFragment() {
        setContentLayoutId(R.layout.only_recycleview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Attached as soon as the view exists, not on first visibility, so progress updates start
        // immediately.
        MessageBus.getInstance().attach(MessageType.UPDATE, downloadListener);
    }

    private void initViews(View view) {
        // 状态控制
        statusHelper = new LoadStateView(view, this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        // Without an item animator, the frequent notifyItemChanged calls from progress events
        // redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecoration);
        adapter = new DownloadTaskAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((baseListAdapter, position) -> onItemClick(baseListAdapter, position));

        adapter.setOnDeleteClickListener(new DownloadTaskAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                if (adapter.getTasks() == null)
                    return;
                List<DownloadItem> list = new ArrayList<>(adapter.getTasks());
                // Positions outside the snapshot of the adapter's tasks are ignored.
                if (position < 0 || position >= list.size())
                    return;
                DownloadTask hisInfo = list.get(position).getTask();
                // The boolean returned by deleteTask picks the toast. Only a successful delete
                // triggers a full reload.
                if (Services.getEngine().deleteTask(hisInfo)) {
                    ToastUtil.show("已删除");
                    onDownloadChanged(null);
                } else {
                    ToastUtil.show("删除失败");
                }
            }
        });
        onRecyclerViewCreated(recyclerView);

        // 绑定 滚动条
        bindScrollBar();

        // Initial load, which also decides whether the empty state is shown.
        onDownloadChanged(null);
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    private void onItemClick(BaseListAdapter baseListAdapter, int position) {
        // The position indexes items, the list last handed to the adapter by setTasks.
        DownloadItem item = items.get(position);
        if (item != null) {
            DownloadTask task = item.getTask();
            // A task in Downloading is paused. Any other state is started with startTask.
            if (task.state == DownloadState.Downloading) {
                Services.getEngine().pauseTask(task);
            } else {
                Services.getEngine().startTask(task, true);
            }
        }
    }

    /**
     * 刷新列表
     */
    private void onDownloadChanged(DownloadTask task) {
        // Rows are matched by task.chapterId against the chapter's mRid, and the first match wins.
        if (task != null) {
            int pos = -1;
            for (int i = 0; i < items.size(); ++i) {
                if (task.chapterId == items.get(i).getChapter().mRid) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                try {
                    DownloadItem item = items.get(pos);
                    // The state checked belongs to the task stored in items, not to the task
                    // passed in.
                    DownloadState state = item.getTask().state;
                    // A finished row is removed in place and only its removal is announced. For
                    // example, finishing position 2 of 5 leaves 4 rows, and the former position 3
                    // becomes 2.
                    if (DownloadState.Finished == state) {
                        items.remove(pos);
                        adapter.setTasks(items);
                        adapter.notifyItemRemoved(pos);
                    } else {
                        // Any other state redraws just that one row.
                        adapter.notifyItemChanged(pos);
                    }
                } catch (Exception e) {
                    // Exceptions are logged and swallowed, and the list is left unchanged.
                    Logger.d("CTDownLoadingFragment", "loadData exception " + e.getMessage());
                }
            } else {
                // A task with no matching row, such as a newly queued one, triggers a full
                // rebuild.
                loadItems();
            }
        } else {
            loadItems();
        }
    }

    private void loadItems() {
        // Cleared in place so the adapter's reference to this list remains valid.
        items.clear();
        List<DownloadTask> tasks = Services.getEngine().getPendingTasks();
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); ++i) {
                DownloadItem item = new DownloadItem();
                DownloadTask task = tasks.get(i);
                item.setTask(task);
                // Each task gets its chapter, whose mRid onDownloadChanged later matches against
                // task.chapterId.
                item.setChapter(Services.getEngine().getChapterOfTask(task));
                items.add(item);
            }
        }
        refreshStatus();
    }

    private void refreshStatus() {
        if (adapter == null)
            return;
        if (items != null && items.size() > 0) {
            statusHelper.hideState();
        } else {
            statusHelper.showEmpty();
        }
        // The adapter gets the list in both branches, so an empty list clears any old rows.
        adapter.setTasks(items);
    }

    private void bindScrollBar() {
        refreshLayout.bindScrollBar(scrollBar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the attach in onViewCreated.
        MessageBus.getInstance().detach(MessageType.UPDATE, downloadListener);
    }

    @Override
    protected void onFirstVisible(Bundle args) {
        super.onFirstVisible(args);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        // Rebinding every row redraws them for the new mode.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // statusHelper is still null if this runs before initViews.
        if (statusHelper != null)
            statusHelper.refreshColors();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void reportPage() {
        FragmentHelper.report(this);
    }
}
