/*
 * Shows the songs of one playlist, chosen by the "type" and "pos" fragment arguments, as a
 * checkable list for batch work: delete, add to another playlist, or, when type is 26, download.
 * reloadData builds BatchItem rows from the resolved MusicList, or from the download manager's
 * songs in download mode, and hands them to BatchMusicAdapter. selectedMusics holds the chosen
 * songs and must stay in step with each item's selected flag; every path that changes either calls
 * updateSelectionInfo. While the view exists, two EventBus listeners keep the rows current: one
 * for playlist diffs and one for finished downloads.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import stats.StatisticsReporter;

import app.adapter.BatchMusicAdapter;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.dialog.PlaylistChooseDialog;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.MainService;
import cn.zenrevik.unkeep.base.bean.MusicListMem;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import db.ListTypeChecker;

import account.PlayerManager;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import decoration.GridSpacingDecoration;

import app.player.MusicCacheListener;

import app.player.event.EmptyPlaylistListener;

import download.DownloadStateInfo;

import app.activity.ToastUtil;
import app.activity.LocalMusicScanner;
import app.activity.NoOpMusicListener;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import logging.Logger;

public class BatchOperationFragment extends BaseKuwoFragment implements LoadStateView.OnRetryListener {

    /**
     * Argument "type" (default 0); it picks the source list in loadMusicList, the delete message,
     * which buttons are hidden and whether download mode is on.
     */
    private int type;
    /**
     * Argument "pos" (default 0); an index into the user-created lists for type 13, or into the
     * scanner's lists for types 18 and 19.
     */
    private int position;
    /**
     * Upper bound on songs inserted by one add-to-list action; addSelectedToList trims any larger
     * selection down to this count.
     */
    private final int maxAddCount = 500;
    private BatchMusicAdapter adapter;
    private TextView selectPercentView;
    private ImageView selectAllView;
    private TextView tvSelectAllView;
    private ImageView addButton;
    private ImageView deleteButton;
    private MusicList musicList;
    /**
     * Songs backing the rows; in download mode this is set by loadMusicList, otherwise it is taken
     * from musicList.getMusics() in reloadData.
     */
    private List<Music> currentMusics;
    /**
     * Rows counted as chosen by select-all but left out of selectedMusics because their song is
     * already downloaded; updateSelectionInfo adds it back when deciding whether the select-all
     * box is checked.
     */
    private int unavailableCount;
    private RecyclerView recyclerView = null;
    /**
     * Songs the user has chosen; it holds Music objects rather than rows, so removal relies on
     * Music.equals.
     */
    private final List<Music> selectedMusics = new ArrayList<Music>();
    /**
     * Rows shown by the adapter, kept in the same order as the adapter's items so that a click
     * position can index into this list.
     */
    private final List<BatchMusicAdapter.BatchItem> items = new ArrayList<BatchMusicAdapter.BatchItem>();
    protected LoadStateView statusView = null;
    private View titleLayout;

    /**
     * Picks the vertical or horizontal layout once, at construction, from the device's screen
     * orientation.
     */
    public BatchOperationFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setLayoutId(R.layout.layout_batch_operation_vertical);
        } else {
            setLayoutId(R.layout.layout_batch_operation);
        }
    }

    /**
     * Handles the delete/download button, the add button and both select-all controls; the two
     * buttons toast a hint when nothing is selected.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:
                    List<Music> selMusics = getSelectedMusics();
                    if (selMusics.size() > 0) {
                        // In download mode the delete button shows a download icon (see
                        // updateLoginState), and pressing it downloads the selection instead of
                        // deleting it.
                        if (isDownloadMode()) {
                            PlayerManager.getDownloadMgr().downloadMusics(selMusics);
                        } else {
                            showDeleteDialog();
                        }
                    } else {
                        ToastUtil.postToastForced(BatchOperationFragment.this.getString(R.string.no_selct_music));
                    }
                    break;

                case R.id.btn_add:
                    if (getSelectedMusics().size() > 0) {
                        boolean hasList = false;
                        // Adding needs at least one playlist other than favorites and the two
                        // default lists; if none exists, a toast asks the user to create one.
                        for (MusicList list : PlayerManager.getListMgr().getAllLists()) {
                            if (list != null &&
                                    list.getType() != ListType.LIST_MY_FAVORITE &&
                                    list.getType() != ListType.LIST_DEFAULT &&
                                    list.getType() != ListType.LIST_PC_DEFAULT) {
                                hasList = true;
                                break;
                            }
                        }
                        if (hasList) {
                            showAddToListDialog();
                        } else {
                            ToastUtil.postToastForced(BatchOperationFragment.this.getString(R.string.no_create_songlist));
                        }
                    } else {
                        ToastUtil.postToastForced(BatchOperationFragment.this.getString(R.string.no_selct_music));
                    }
                    break;

                case R.id.selectAll:
                case R.id.tvSelectAll:
                    // Works as a toggle: a checked box clears every selection, and an unchecked
                    // box selects every row.
                    if (selectAllView.isSelected()) {
                        selectAllView.setSelected(false);
                        clearSelection();
                    } else {
                        selectAllView.setSelected(true);
                        selectAllItems();
                    }
                    break;
            }
        }
    };

    /**
     * When a song is reported Finished, its row is redrawn and it is removed from the selection,
     * so a downloaded song cannot stay queued for another download.
     */
    private MusicCacheListener downloadListener = new NoOpMusicListener() {

        @Override
        public void onCacheStart(DownloadStateInfo stateInfo) {
            if (stateInfo.state == DownloadState.Finished) {
                List<Music> musics = PlayerManager.getDownloadMgr().getMusics();
                if (musics != null) {
                    // The position comes from the download manager's list, which is the same list
                    // the rows are built from in download mode.
                    int index = musics.indexOf(stateInfo.music);
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                        selectedMusics.remove(stateInfo.music);
                        updateSelectionInfo();
                    }
                }
            }
        }
    };

    /**
     * Keeps the rows in step with changes to the shown playlist without a full reload; changes to
     * other lists are ignored.
     */
    private final EmptyPlaylistListener musicListListener = new EmptyPlaylistListener() {

        // Type 26 never matches. Otherwise a list matches when the shown list has no name or the
        // same name. Types 18 and 19 also match "local.all"; for example, a diff on "local.all"
        // while type is 19 is applied.
        private boolean isMatchingList(String listName) {
            String listTitle = musicList == null ? "" : musicList.getName();
            if (type == 26) {
                return false;
            }
            if (TextUtils.isEmpty(listTitle == null ? "" : listTitle) || listTitle.equals(listName)) {
                return true;
            }
            if (type == 18 || type == 19) {
                return "local.all".equalsIgnoreCase(listName);
            }
            return false;
        }

        @Override
        public void onListDiff(String listName, List<Music> removeMusics, List<Music> addMusics) {
            super.onListDiff(listName, removeMusics, addMusics);
            if (isMatchingList(listName)) {
                boolean hasChanged = false;
                // Each row whose song equals a removed song is dropped through the iterator, and
                // its song is unselected too, so the count in updateSelectionInfo cannot include
                // songs that are no longer shown.
                if (removeMusics != null && !removeMusics.isEmpty()) {
                    Iterator<BatchMusicAdapter.BatchItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        BatchMusicAdapter.BatchItem batchItem = iterator.next();
                        if (batchItem == null) continue;
                        for (Music music : removeMusics) {
                            if (music != null && music.equals(batchItem.getMusic())) {
                                iterator.remove();
                                if (batchItem.getMusic() != null) {
                                    selectedMusics.remove(batchItem.getMusic());
                                }
                                hasChanged = true;
                                break;
                            }
                        }
                    }
                }
                if (addMusics != null && !addMusics.isEmpty()) {
                    // Walks the added songs backwards and inserts each at index 0, which keeps
                    // their order at the top: [A, B, C] is inserted as C, then B, then A, and ends
                    // up as A, B, C. Null and collected songs are skipped, as in reloadData, and
                    // new rows start unselected.
                    for (int i = addMusics.size() - 1; i >= 0; i--) {
                        Music music = addMusics.get(i);
                        if (music != null && !music.isCollectedMusic()) {
                            BatchMusicAdapter.BatchItem batchItem = new BatchMusicAdapter.BatchItem();
                            batchItem.setMusic(music);
                            items.add(0, batchItem);
                            hasChanged = true;
                        }
                    }
                }
                // The adapter and the empty state are refreshed only when a row was actually
                // removed or added.
                if (hasChanged) {
                    adapter.setItems(items);
                    updateEmptyState();
                }
            }
        }

        @Override
        public void onListCreated(String listName) {
            super.onListCreated(listName);
            if (isMatchingList(listName)) {
                reloadData();
            }
        }

        @Override
        public void onListName(String listName) {
        }
    };

    @Override
    public void onDestroyView() {
        // Detaches the two listeners attached in onViewCreated, so they stop touching the adapter
        // and views once the view is gone.
        EventBus.getInstance().detach(EventKeys.OBSERVER_LIST, musicListListener);
        EventBus.getInstance().detach(EventKeys.OBSERVER_DOWNLOAD, downloadListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: it reads the arguments and creates the adapter and views that
        // reloadData and selectAllItems use. The screen then opens with every row selected.
        initViews(view);
        reloadData();
        selectAllView.setSelected(true);
        selectAllItems();
        EventBus.getInstance().attach(EventKeys.OBSERVER_LIST, musicListListener);
        EventBus.getInstance().attach(EventKeys.OBSERVER_DOWNLOAD, downloadListener);
    }

    private boolean isDownloadMode() {
        return type == 26;
    }

    /**
     * Builds a confirmation message for the current type and shows a confirm/cancel dialog. Type
     * 13 without a resolved list logs a warning and shows no dialog.
     */
    private void showDeleteDialog() {
        String msg = "您将要删除所选歌曲";
        switch (type) {
            case 1:
                msg = "您将要删除所选歌曲的最近播放记录";
                break;
            case 13:
                if (musicList == null) {
                    Logger.warn("BatchOperationFragment", " musicList is null, do nothing");
                    return;
                }
                msg = "您将要把所选歌曲从" + musicList.getName() + "中移除";
                break;
            case 15:
            case 18:
            case 19:
                msg = "您将要删除所选歌曲的本地文件";
                break;
        }
        DialogUtils.showTextButtonsDialog(getContext(), "提  示", msg, "确定", "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Checks the selection again on confirm and toasts when it is empty.
                        if (selectedMusics != null && selectedMusics.size() > 0) {
                            deleteSelectedMusics();
                        } else {
                            ToastUtil.postToastForced(BatchOperationFragment.this.getString(R.string.no_selct_music));
                        }
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    private void initViews(View view) {
        statusView = new LoadStateView(view, this);
        // Both values fall back to 0 when the arguments lack them.
        type = BundleUtils.getIntValue(getArguments(), "type", 0);
        position = BundleUtils.getIntValue(getArguments(), "pos", 0);

        recyclerView = view.findViewById(R.id.recycle_view);
        // A one-column grid, so the rows form a single vertical list; the decoration spaces them
        // by the x1 dimension.
        KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
        GridSpacingDecoration gridSpacingItemDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        adapter = new BatchMusicAdapter(getContext());
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.tv_icon_back).setOnClickListener(v -> navigateBack(v));

        selectAllView = view.findViewById(R.id.selectAll);
        titleLayout = view.findViewById(R.id.top_title_layout);
        selectAllView.setOnClickListener(toolbarClickListener);
        tvSelectAllView = view.findViewById(R.id.tvSelectAll);
        tvSelectAllView.setOnClickListener(toolbarClickListener);
        // Toggles one row, keeping its selected flag and selectedMusics in step, then updates the
        // counter and redraws every row.
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter baseAdapter, int pos) {
                BatchMusicAdapter.BatchItem item = items.get(pos);

                // In download mode an already downloaded song cannot be toggled; a toast tells the
                // user instead.
                if (isDownloadMode()) {
                    if (PlayerManager.getDownloadMgr().isDownloaded(item.getMusic())) {
                        ToastUtil.show("当前歌曲已下载");
                        return;
                    }
                }

                if (item.isSelected()) {
                    selectedMusics.remove(item.getMusic());
                    item.setSelected(false);
                } else {
                    selectedMusics.add(item.getMusic());
                    item.setSelected(true);
                }
                updateSelectionInfo();
                adapter.notifyDataSetChanged();
            }
        });
        selectPercentView = view.findViewById(R.id.selectPercent);

        addButton = view.findViewById(R.id.btn_add);
        //隐藏添加至列表
        switch (type) {
            case 18:
            case 19:
            case 20:
            case 21:
                addButton.setVisibility(View.GONE);
                break;
            case 15:
            case 26:
                addButton.setVisibility(View.GONE);
                break;
        }

        deleteButton = view.findViewById(R.id.btn_delete);
        addButton.setOnClickListener(toolbarClickListener);
        deleteButton.setOnClickListener(toolbarClickListener);
        // Applies the initial colors and icons using SkinManager's night-mode flag.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    public void onRetry() {

    }

    /**
     * Goes up one level from the NavController that owns this view.
     */
    private static void navigateBack(View view) {
        NavController navController = Navigation.findNavController(view);
        navController.navigateUp();
    }

    /**
     * Shows "chosen/total" and checks the select-all box when chosen plus unavailable rows equal
     * the total. Example: 10 rows, 3 already downloaded and 7 chosen gives "7/10", and 7 + 3 = 10
     * checks the box. It does nothing before initViews has found the views.
     */
    private void updateSelectionInfo() {
        if (selectPercentView == null || selectAllView == null) {
            return;
        }
        long selected = selectedMusics.size();
        long total = items.size();
        String selectInfo = selected + "/" + total;
        selectPercentView.setText("已选" + selectInfo + "首歌曲");
        if (selected + unavailableCount == total) {
            selectAllView.setSelected(true);
        } else {
            selectAllView.setSelected(false);
        }
    }

    /**
     * With no rows, shows the load-state empty view and hides the title bar with its select-all
     * controls; otherwise shows them again. It returns early until initViews has found
     * titleLayout.
     */
    private void updateEmptyState() {
        if (titleLayout == null) {
            return;
        }
        updateSelectionInfo();
        if (items.isEmpty()) {
            statusView.showEmpty();
            titleLayout.setVisibility(View.GONE);
        } else {
            statusView.hideState();
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        if (isLogin) {
            //黑色背景
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());

            //字体颜色
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), tvSelectAllView, selectPercentView);
            ViewUtils.setImageResource(R.drawable.batch_add_deep, addButton);
            if (type == 26) {
                ViewUtils.setImageResource(R.drawable.download, deleteButton);
            } else {
                ViewUtils.setImageResource(R.drawable.batch_delete_deep, deleteButton);
            }

            ViewUtils.setSelectorResource(R.drawable.select_batch_operation_deep_selector, selectAllView);
        } else {
            //浅色背景
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), tvSelectAllView, selectPercentView);
            ViewUtils.setImageResource(R.drawable.batch_add, addButton);
            if (type == 26) {
                ViewUtils.setImageResource(R.drawable.download_deep, deleteButton);
            } else {
                ViewUtils.setImageResource(R.drawable.batch_delete, deleteButton);
            }

            ViewUtils.setSelectorResource(R.drawable.select_batch_operation_selector, selectAllView);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (statusView != null) {
            statusView.refreshColors();
        }
        ModuleFacade.impl.getSkinObserver().onSkinChanged(this, isLogin);
    }

    /**
     * Marks every row selected but adds to selectedMusics only songs that can be acted on. In
     * download mode, downloaded songs are counted in unavailableCount instead, which lets
     * updateSelectionInfo still check the select-all box.
     */
    private void selectAllItems() {
        selectedMusics.clear();
        unavailableCount = 0;
        for (BatchMusicAdapter.BatchItem batchItem : items) {
            batchItem.setSelected(true);
            if (batchItem.getMusic() != null) {
                if (isDownloadMode() && PlayerManager.getDownloadMgr().isDownloaded(batchItem.getMusic())) {
                    Logger.info("BatchOperationFragment", "云盘已下载不能被选中");
                    unavailableCount++;
                    continue;
                }
                selectedMusics.add(batchItem.getMusic());
            }
        }
        updateSelectionInfo();
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the playlist picker, passing the current list's name; the picked name is passed to
     * addSelectedToList. Nothing opens when no list was resolved.
     */
    private void showAddToListDialog() {
        if (musicList != null) {
            DialogUtils.showPlaylistChooseDialog(getContext(), musicList.getName(), new PlaylistChooseDialog.PlaylistSelectListener() {
                @Override
                public void onSelected(String listName) {
                    addSelectedToList(listName);
                }
            });
        }
    }

    /**
     * Adds a copy of the selection to the named list. Example: with 620 songs chosen, the copy is
     * cut to the first 500 and the toast reports the 500 limit. A result of -1 from insertMusics
     * switches the toast to the failure text. The operation is logged, and the selection is then
     * cleared whatever the outcome.
     */
    private void addSelectedToList(String listName) {
        List<Music> list = getSelectedMusics();
        int size = list.size();
        String msg = getString(R.string.add_cloud_success);
        if (size > maxAddCount) {
            // This trims only the copy returned by getSelectedMusics; selectedMusics itself is
            // cleared later by clearSelection.
            list.subList(maxAddCount, list.size()).clear();
            msg = StringUtils.format(getString(R.string.add_cloud_limit_num), maxAddCount);
        }
        boolean isSuccess = PlayerManager.getListMgr().insertMusics(listName, list) != -1;
        if (!isSuccess) {
            msg = getString(R.string.add_cloud_fail);
        }
        StatisticsReporter.logMusicOperation(MusicOperationLog.OperationType.AddTo, list, PlayerManager.getListMgr().getList(listName), -1);
        ToastUtil.postToastForced(msg);
        clearSelection();
    }

    /**
     * Returns a new list holding the selected songs, so callers can trim or pass it on without
     * changing selectedMusics.
     */
    private List<Music> getSelectedMusics() {
        List<Music> list = new ArrayList<>();
        if (selectedMusics == null || selectedMusics.size() == 0) {
            return list;
        }
        list.addAll(selectedMusics);
        return list;
    }

    /**
     * Removes the selected songs from their source. Types 15, 18 and 19 delete through the local
     * scanner and also drop the songs from "download.finish" and "local.all". A local list deletes
     * the songs, removes their downloads and, for type 12, also deletes through the scanner. Any
     * other list only removes the songs from that list. Nothing happens when no list was resolved,
     * and this method does not itself change items or selectedMusics.
     */
    private void deleteSelectedMusics() {
        if (musicList != null) {
            List<Music> list = getSelectedMusics();
            String listname = musicList.getName();
            if (type == 15 || type == 19 || type == 18) {
                LocalMusicScanner.getInstance().deleteMusics(musicList, list, musicList.getType());
                PlayerManager.getListMgr().removeMusics("download.finish",list);
                PlayerManager.getListMgr().removeMusics("local.all",list);
            } else {
                if (ListTypeChecker.isLocalList(musicList)) {
                    PlayerManager.getListMgr().deleteMusics(listname, list);
                    MainService.getDownloadProxy().removeDownloads(list);
                    if (type == 12) {
                        LocalMusicScanner.getInstance().deleteMusics(musicList, list, musicList.getType());
                    }
                    StatisticsReporter.logMusicOperation(MusicOperationLog.OperationType.Delete, list, PlayerManager.getListMgr().getList(listname), -1);

                } else {
                    PlayerManager.getListMgr().deleteMusics(musicList.getName(), list);
                    StatisticsReporter.logMusicOperation(MusicOperationLog.OperationType.Remove_From, list, PlayerManager.getListMgr().getList(musicList.getName()), -1);
                }
            }

            ToastUtil.postToastForced("删除成功");
        }
    }

    /**
     * Unselects every row and empties selectedMusics. unavailableCount keeps its value.
     */
    private void clearSelection() {
        for (BatchMusicAdapter.BatchItem item : items) {
            item.setSelected(false);
        }
        selectedMusics.clear();
        updateSelectionInfo();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every row from the source list and drops the current selection. If no list was
     * resolved outside download mode, currentMusics keeps its earlier value.
     */
    private void reloadData() {
        items.clear();
        selectedMusics.clear();
        loadMusicList();
        if (!isDownloadMode() && musicList != null) {
            currentMusics = musicList.getMusics();
        }
        if (currentMusics != null) {
            Iterator<Music> iterator = currentMusics.iterator();
            while (iterator.hasNext()) {
                Music music = iterator.next();
                // Null and collected songs are removed from the source list through its iterator
                // and get no row.
                if (music == null || music.isCollectedMusic()) {
                    iterator.remove();
                    continue;
                }
                BatchMusicAdapter.BatchItem batchItem = new BatchMusicAdapter.BatchItem();
                // In download mode each row is also created with its checked flag set.
                if (isDownloadMode()) {
                    batchItem.setChecked(true);
                }
                batchItem.setMusic(music);
                items.add(batchItem);
            }
        }
        adapter.setItems(items);
        updateEmptyState();
    }

    /**
     * Resolves musicList for the current type; types not handled below leave musicList as it was.
     * Types 18 and 19 set it to null when "pos" is out of range.
     */
    private void loadMusicList() {
        switch (type) {
            case 1:
                List<MusicList> list = new ArrayList<>(PlayerManager.getListMgr().getListsByType(ListType.LIST_RECENTLY_PLAY));
                if (list.size() > 0) {
                    musicList = list.get(0);
                }
                break;
            case 16:
                musicList = PlayerManager.getListMgr().getList("我喜欢听");
                break;
            case 13:
                // Indexes the user-created lists with "pos" without a bounds check.
                musicList = (MusicList) ((List) PlayerManager.getListMgr().getListsByType(ListType.LIST_USER_CREATE)).get(this.position);
                break;
            case 20:
                list = new ArrayList<>(PlayerManager.getListMgr().getListsByType(ListType.LIST_RECENTLY_PLAY_VINYL));
                if (list.size() > 0) {
                    musicList = list.get(0);
                }
                break;
            case 21:
                list = new ArrayList<>(PlayerManager.getListMgr().getListsByType(ListType.LIST_RECENTLY_PLAY_51));
                if (list.size() > 0) {
                    musicList = list.get(0);
                }
                break;
            case 12:
                musicList = PlayerManager.getListMgr().getList("download.finish");
                break;
            case 18:
                List<MusicListMem> lists = LocalMusicScanner.getInstance().getPathLists();
                if (lists != null && lists.size() > position) {
                    musicList = lists.get(position);
                } else {
                    musicList = null;
                }
                break;
            case 19:
                lists = LocalMusicScanner.getInstance().getAllLists();
                if (lists != null && lists.size() > position) {
                    musicList = lists.get(position);
                } else {
                    musicList = null;
                }
                break;
            case 15:
                musicList = PlayerManager.getListMgr().getList("local.all");
                break;
            case 26:
                // Download mode needs no MusicList; the songs come straight from the download
                // manager, and an empty or missing list makes the screen navigate back up.
                currentMusics = PlayerManager.getDownloadMgr().getMusics();
                if (currentMusics == null || currentMusics.isEmpty()) {
                    NavManager.navigateUp();
                }
                break;
        }
    }
}
