/*
 * Lets the user check cache categories and clear them through a presenter. onViewCreated binds the
 * views, prepares two rotating-ring animations and the list, and attaches the presenter. It then
 * either restores the list and total size from saved state or starts a scan. During a scan, the
 * presenter reports progress through onScanProgress and finally delivers the list to
 * showCacheList, which stops the animation and fills the adapter. The delete button gathers the
 * checked, non-empty caches and passes them to the presenter, asking for confirmation first when
 * the selection includes the entries named "试听" or "已下载歌曲".
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import presenters.ClearCachePresenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CacheAdapter;

import app.delegate.ModuleFacade;

import app.skin.SkinManager;

import cn.zenrevik.base.util.SizeFormatter;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.cache.ICache;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.ActivityLifecycleHub;
import app.activity.ToastUtil;

import decoration.SpaceItemDecoration;
import decoration.GridSpacingDecoration;

import space.LimitSpaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import contract.ClearCacheView;

/**
 * 清理空间
 */
public class ClearCacheFragment extends BaseMvpFragment<ClearCacheView, ClearCachePresenter> implements ClearCacheView {

    RecyclerView recyclerView;
    private CacheAdapter adapter;
    private Animation cwAnimation;
    private Animation ccwAnimation;
    private ImageView innerImage;
    private ImageView outerImage;
    private TextView sizeText;
    /**
     * Total size last delivered to showCacheList. It is saved with the list so that a restore can
     * show it without rescanning.
     */
    private long totalBytes;
    /**
     * Overlay holding the two rotating images; it is visible while a scan runs.
     */
    private View loadingView;
    private TextView tipText;
    private TextView limitText;

    public ClearCacheFragment() {
        setTopLayoutId(R.layout.fragment_title);
        setContentLayoutId(R.layout.layout_clear_cache);
    }
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    protected SourceType getSourceType() {
        return super.getSourceType();
    }

    @Override
    protected ClearCachePresenter createPresenter() {
        return new ClearCachePresenter();
    }

    /**
     * Creates two infinite, linear rotations about each view's centre. ccwAnimation turns
     * counter-clockwise once every 20 seconds, and cwAnimation turns clockwise once every 2
     * seconds. This must run before showLoading starts them.
     */
    public void initAnimations() {
        ccwAnimation = new RotateAnimation(0, -360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        ccwAnimation.setDuration(20 * 1000);
        ccwAnimation.setRepeatCount(Animation.INFINITE);
        ccwAnimation.setFillAfter(true);
        ccwAnimation.setInterpolator(new LinearInterpolator());

        cwAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        cwAnimation.setDuration(2 * 1000);
        cwAnimation.setRepeatCount(Animation.INFINITE);
        cwAnimation.setFillAfter(true);
        cwAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 保存数据
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves state only when the adapter holds caches. With an empty list nothing is stored, so
        // onViewCreated scans again after a restore.
        List<ICache> cacheLists = adapter.getCaches();
        if (cacheLists == null || cacheLists.isEmpty()) {
            return;
        }

        outState.putLong("total_bytes", totalBytes);
        // The list is cast to Serializable, so the adapter's list object must implement it or this
        // cast throws.
        outState.putSerializable("saved_data", (Serializable) cacheLists);

    }

    /**
     * 删除缓存
     */
    private void deleteCaches() {
        // Shows a toast and returns while a scan or a clear is running, so this button never
        // starts a clear in the middle of either.
        if (presenter.isLoading()) {
            //假如数据正在加载中
            ToastUtil.postToastForced("数据加载中，请稍后再试");
            return;
        }

        if (presenter.isClearing()) {
            ToastUtil.postToastForced("正在清除中，请稍后再试");
            return;
        }

        if (adapter == null) {
            Logger.d("ClearCacheFragment", "delete, adapter is null");
            return;
        }

        final List<ICache> cacheList = adapter.getCaches();
        if (cacheList == null || cacheList.isEmpty()) {
            Logger.d("ClearCacheFragment", "delete, caches is null or empty");
            ToastUtil.postToastForced("当前没有要清理的缓存");
            return;
        }
        // The flags record whether anything was checked, whether any checked cache is non-empty,
        // and whether a non-empty checked cache has one of the two names. Only checked caches with
        // a size above zero go into selectedList. For example, checked caches of sizes 0 and 5 MB
        // set both hasChecked and hasNotEmpty and give a one-item list.
        boolean hasChecked = false, hasNotEmpty = false, hasTry = false;
        List<ICache> selectedList = null;
        try {
            selectedList = new ArrayList<>(cacheList.size());
            for (ICache item : cacheList) {
                if (item.isChecked()) {
                    hasChecked = true;
                    if (item.getSize() > 0) {
                        hasNotEmpty = true;
                        if (item.getName().equals("试听") || item.getName().equals("已下载歌曲")) {
                            hasTry = true;
                        }
                        selectedList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // If an item throws, the error is logged and the flags and selectedList keep whatever
            // was gathered before the failure.
            Logger.e("ClearCacheFragment", "getCacheInfos error", e);
        }
        // Both refusal branches also pass false to setAllChecked after the toast.
        if (!hasChecked) { //用户没选择缓存类型
            ToastUtil.postToastForced("请选择要清理的缓存");
            adapter.setAllChecked(false);
            return;
        }
        if (!hasNotEmpty) {//所有缓存为空
            ToastUtil.postToastForced("当前没有要清理的缓存");
            adapter.setAllChecked(false);
            return;
        }
        // A selection that includes a named cache needs confirmation. The list is copied to a
        // final local so the anonymous listener can use it.
        if (hasTry) {
            final List<ICache> finalSelectedList = selectedList;
            DialogUtils.showConfirmDialog(ActivityLifecycleHub.getInstance().getTopActivity(),
                    "",
                    getString(R.string.delete_cache_dialog_message),
                    "确定", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // -1 is DialogInterface.BUTTON_POSITIVE, the "确定" button; any other
                            // button only dismisses the dialog.
                            if (which == -1) {
                                presenter.clearCaches(finalSelectedList);
                            }
                        }
                    });
        } else {
            presenter.clearCaches(selectedList);
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        // Applies the deep or main background to the root and the loading overlay, and the deep or
        // shallow text colour to the size and tip texts. It then redraws every list row.
        final int backgroundColor = isLogin ? R.color.deep_background : R.color.main_background_color;
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(backgroundColor), getRootView(), loadingView);
        int textColor = isLogin ? R.color.deep_text : R.color.shallow_text;
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(textColor), sizeText, tipText);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ModuleFacade.impl.getSkinHelper().applySkin(this, isLogin);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result of parseParams is not used here.
        parseParams(savedInstanceState, getArguments());

        TextView title = view.findViewById(R.id.text_title);
        title.setText(KwApp.getInstance().getString(R.string.clear_cache_page_name));
        recyclerView = view.findViewById(R.id.rv_content);

        view.findViewById(R.id.btn_delete).setOnClickListener(this::onDeleteClick);

        LinearLayout search = view.findViewById(R.id.iv_search);
        ViewUtils.setVisibility(View.GONE, search);
        loadingView = view.findViewById(R.id.rl_gif);
        outerImage = view.findViewById(R.id.outer);
        innerImage = view.findViewById(R.id.inner);
        sizeText = view.findViewById(R.id.tv_size);
        tipText = view.findViewById(R.id.tip);
        initAnimations();

        boolean isVertical = DeviceUtils.isVerticalScreen();
        // Uses one column on vertical screens and two otherwise; the space decoration is also
        // given the orientation.
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), isVertical ? 1 : 2, RecyclerView.VERTICAL, false);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.x20), (int) getResources().getDimension(R.dimen.y15), isVertical));
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CacheAdapter(getContext());
        adapter.setOnItemClickListener((item, idx) -> onItemClick(item, idx));
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(1,
                (int) getResources().getDimension(R.dimen.x1));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);

        limitText = view.findViewById(R.id.tv_limit_space);
        // Runs after all the views it colours have been found.
        updateLoginState(SkinManager.getInstance().isNightMode());

        // Attached before scanCaches so that progress and results can reach this view.
        presenter.attachView(this);
        // On restore, a saved list is shown directly with its saved total. A missing, empty or
        // unreadable list falls back to a fresh scan; the empty catch leaves items null when
        // reading fails.
        if (savedInstanceState != null) {
            List<ICache> items = null;
            long totalBytes = 0;
            try {
                items = (List<ICache>) savedInstanceState.getSerializable("saved_data");
                totalBytes = savedInstanceState.getLong("total_bytes");
            } catch (Exception e) {
            }
            if (items == null || items.isEmpty()) {
                presenter.scanCaches();
            } else {
                showCacheList(items, totalBytes);
            }
        } else {
            presenter.scanCaches();
        }
    }

    private void onDeleteClick(View v) {
        deleteCaches();
    }

    /**
     * Clicking a removable cache passes the inverse of its checked state to setAllChecked. Any
     * other cache toggles only itself, redraws its row and passes its new state to
     * updateSelectAllState. For example, clicking an unchecked removable entry calls
     * setAllChecked(true).
     */
    private static void onItemClick(BaseListAdapter adapter, int index) {
        CacheAdapter cacheAdapter = (CacheAdapter) adapter;
        ICache cache = cacheAdapter.getItem(index);

        if (cache.isRemovable()) { //假如cache是可删除的
            cacheAdapter.setAllChecked(!cache.isChecked());
        } else {
            boolean checked = cache.isChecked();
            cache.setChecked(!checked);
            cacheAdapter.notifyItemChanged(index);
            cacheAdapter.updateSelectAllState(!checked);
        }

    }


    /**
     * Starts the fast clockwise turn on the inner image and the slow counter-clockwise turn on the
     * outer one. Because initAnimations runs in onViewCreated, these must not be called earlier.
     */
    @Override
    public void showLoading() {
        ViewUtils.setVisibility(View.VISIBLE, loadingView);
        innerImage.startAnimation(cwAnimation);
        outerImage.startAnimation(ccwAnimation);
    }

    @Override
    public void showCacheList(List<ICache> cacheList, long totalSize) {
        // Hides the overlay, stops both rotations, stores the total and gives the list to the
        // adapter.
        ViewUtils.setVisibility(View.GONE, loadingView);
        innerImage.clearAnimation();
        outerImage.clearAnimation();
        this.totalBytes = totalSize;
        adapter.setCaches(cacheList);
        // The limit text is refreshed only while it is visible, formatted from the new total.
        if (ViewUtils.isVisible(limitText)) {
            String limited = LimitSpaceUtils.formatLimit(totalBytes);
            limitText.setText(limited);
        }
    }

    /**
     * Called during a scan with the cache being scanned and a size; the size is formatted for
     * display and the name is shown in the tip text.
     */
    @Override
    public void onScanProgress(String name, long size) {
        sizeText.setText(SizeFormatter.formatSize(getContext(), size));
        tipText.setText(StringUtils.format("正在扫描%s", name));
    }
}
