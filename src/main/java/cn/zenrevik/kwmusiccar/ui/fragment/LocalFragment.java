/*
 * Shows the local music lists from LocalMusicScanner in a single-column list and opens the tapped
 * one. loadLocalLists rebuilds the adapter from the scanner's path lists each time, skipping lists
 * with an empty name. It runs on view creation, resume, retry, a finished scan, list create,
 * delete, rename and name events, and a list diff that carries no added or removed items. The
 * fragment registers itself for list-change events and a scan listener in onViewCreated and
 * removes both in onDestroyView.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.LocalMusicScanner;
import app.adapter.LocalPathAdapter;
import app.player.MusicListListener;
import app.player.ScanListener;
import app.skin.SkinManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import appevent.AppEventKeys;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import page.FragmentHelper;
import page.PageCallback;

public class LocalFragment extends LazyLoadFragment implements MusicListListener, LoadStateView.OnRetryListener, PageCallback {

    private RecyclerView recyclerView;
    private LoadStateView statusLayout;
    /**
     * Null until onViewCreated; loadLocalLists and updateLoginState use it without a check, so
     * they must not run before the view exists.
     */
    private LocalPathAdapter adapter = null;

    public LocalFragment() {
        setContentLayoutId(R.layout.layout_content_local);
    }

    /**
     * 加载主列表
     */
    private void loadLocalLists() {
        // A new list is built on each call, so the adapter always gets the scanner's current
        // contents.
        List<MusicList> list = new ArrayList<>();
        List<? extends MusicList> pathLists = LocalMusicScanner.getInstance().getPathLists();
        for (MusicList pathList : pathLists) {
            String name = pathList.getName();
            if (StringUtils.isNotEmpty(name)) {
                list.add(pathList);
            }
        }

        adapter.setItems(list);
        // An empty result, including when every list was nameless, shows the empty state.
        if (list.size() <= 0) {
            statusLayout.showEmpty();
        } else {
            statusLayout.hideState();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment itself is the MusicListListener for dataset-change events; the scan
        // listener is a separate field.
        EventBus.getInstance().register(EventKeys.EVENT_MUSICLIST_DATASET_CHANGED, this);
        EventBus.getInstance().register(AppEventKeys.EVENT_SCAN_LOCAL_MUSIC_FINISH, downloadListener);

        // 设置主列表
        recyclerView = view.findViewById(R.id.rv_content);
        statusLayout = new LoadStateView(view, this);

        // A grid manager with a single vertical column, spaced by the x1 dimension below.
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        onRecyclerViewCreated(recyclerView);

        adapter = new LocalPathAdapter(getContext());
        GridSpacingDecoration decoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (LocalFragment.this.visibleListener != null) {
                    LocalFragment.this.visibleListener.onVisible(newState);
                }
            }
        });
        // The first load runs here, once the adapter and state view exist.
        loadLocalLists();

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter baseListAdapter, int position) {
                if (baseListAdapter instanceof LocalPathAdapter) {
                    LocalPathAdapter mainListAdapter = (LocalPathAdapter) baseListAdapter;
                    MusicList itemList = mainListAdapter.getItem(position);

                    // The tapped list's show name becomes the page title and the last part of the
                    // source type.
                    LocalFragment.this.pageName = SourceType.makeNoEmptyStr(itemList.getShowName());

                    SourceType pageSourceType =
                            SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName);
                    // Local disk lists open the directory browser with their path, except the one
                    // whose show name matches a fixed value. That list, and every other type,
                    // opens the music list page with the clicked position. Both pages are passed
                    // type 18.
                    if (itemList.getType() == ListType.LIST_LOCAL_DISK
                            && !itemList.getShowName().equals("\u672c\u5730\u97f3\u4e50")) {
                        // 显示目录浏览界面
                        Bundle b = BundleUtils.newBuilder().setTitle(pageName).setSourceType(pageSourceType)
                                .put("type", 18).put("title", pageName)
                                .put("path", itemList.getPath()).build();
                        NavManager.navigateToFragmentWithArgs(PathListFragment.class, b);
                    } else {
                        // 显示列表界面
                        Bundle b = BundleUtils.newBuilder().setTitle(pageName).setSourceType(pageSourceType)
                                .put("type", 18).put("pos", position)
                                .put("title", pageName).put("clearMusicTag", Boolean.TRUE).build();
                        NavManager.navigateToFragmentWithArgs(LocalMusicListFragment.class, b);
                    }
                }
            }
        });
        // Applies the current night mode right away, which also redraws the rows.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(EventKeys.EVENT_MUSICLIST_DATASET_CHANGED, this);
        EventBus.getInstance().unregister(AppEventKeys.EVENT_SCAN_LOCAL_MUSIC_FINISH, downloadListener);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        // Redraws every row so that the items pick up the new mode.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListCreated(String listName) {
        // Creating, deleting, renaming or naming a list each trigger a full rebuild.
        loadLocalLists();
    }

    @Override
    public void onListDeleted(String listName) {
        loadLocalLists();
    }

    @Override
    public void onListRenamed(String oldName, String newName) {
        loadLocalLists();
    }

    @Override
    public void onListName(String listName) {
        loadLocalLists();
    }

    /**
     * Sync, empty and loaded notices do not change the lists shown here.
     */
    @Override
    public void onListSynced() {
    }

    @Override
    public void onListEmpty() {
    }

    @Override
    public void onListLoaded() {
    }

    @Override
    public void onListDiff(String listName, List<Music> addedList, List<Music> removedList) {
        // Reloads only when both the added and removed lists are null; diffs that carry items are
        // ignored.
        if (addedList == null && removedList == null) {
            loadLocalLists();
        }
    }

    /**
     * 本地音乐扫描结束监听
     */
    private final ScanListener downloadListener = new ScanListener() {
        @Override
        public void onScanFinished() {
            // A finished scan can add or drop path lists, so the list is rebuilt.
            loadLocalLists();
        }
    };

    @Override
    public void onCallback() {
        FragmentHelper.handleCallback(this);
    }

    @Override
    public void onRetry() {
        // loadLocalLists runs synchronously, so the loading state is replaced straight away by the
        // empty state or the list.
        statusLayout.showLoading();
        loadLocalLists();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Rebuilt on each resume so that lists changed elsewhere appear on return.
        loadLocalLists();
    }

    @Override
    public String getPageType() {
        return "LocalSRCTab";
    }
}
