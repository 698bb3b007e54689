/*
 * List page that appends each loaded page to one KwList and counts loaded pages in pageIndex. On
 * first visibility it either replays a list kept from before or starts over at page 0. Only
 * pageIndex goes into the saved state; the items do not.
 */
package cn.zenrevik.kwmusiccar.ui.base;

import logging.Logger;

import presenter.BasePresenter2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.base.bean.KwList;

import mvp.ListDataView;

public abstract class BaseOnlineListFragment<V extends ListDataView<D>, T extends BasePresenter2<V>,
        D> extends BaseMvpFragment<V, T> implements ListDataView<D> {

    private KwList<D> dataList = new KwList<>();
    private int pageIndex;
    int loadedPages = 0;

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void onListLoaded(final KwList<D> data) {
        saveData(data);
        // The index is incremented even when data is null and nothing was appended.
        pageIndex++;
    }

    /**
     * The page's callbacks for a loaded page, under the names the list pages use; each keeps the
     * page as onListLoaded does.
     */
    public void onDataLoaded(final KwList<D> data) {
        onListLoaded(data);
    }

    public void onLoadSuccess(final KwList<D> data) {
        onListLoaded(data);
    }

    public void onSuccess(final KwList<D> data) {
        onListLoaded(data);
    }


    /**
     * Only resets bookkeeping: firstPage sets the index to 0 and empties the list, otherwise the
     * index is kept; no request is made here.
     */
    protected void loadData(boolean firstPage) {
        Logger.info("BaseOnlineListFragment", this + "loadData");
        int page = getPageIndex();
        if (firstPage) {
            page = 0;
            dataList.clear();
        }
        setPageIndex(page);
    }

    protected void saveData(final KwList<D> kwList) {
        if (kwList != null) {
            Logger.info("BaseOnlineListFragment", this + "saveData kwList: " + kwList.getCount() + " saveDataList: " + dataList.getCount());
            dataList.addItems(kwList.getItems());
            // The total is taken from the latest page and replaces any earlier value.
            dataList.setTotal(kwList.getTotal());

        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // Retained items are replayed. For example, pageIndex 2 with 60 items drops to 1 and the
        // list is swapped for an empty one; onListLoaded then re-adds the 60 items once and
        // returns the index to 2.
        if (dataList != null && dataList.getCount() > 0) {
            KwList<D> kwList = new KwList<>(this.dataList);
            Logger.info("BaseOnlineListFragment", this + "onFragmentFirstVisible");
            this.pageIndex--;
            this.dataList = new KwList<>();
            onListLoaded(kwList);
        } else {
            Logger.info("BaseOnlineListFragment", this + "onFragmentFirstVisible load");
            loadData(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the page index is saved, so a recreated fragment starts with an empty list.
        outState.putInt("key_page", pageIndex);
        Logger.info("BaseOnlineListFragment", this + "onSaveInstanceState page: " + pageIndex + " saveDataList: " + dataList.getCount());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key reads as 0.
            this.pageIndex = savedInstanceState.getInt("key_page");
        }
        Logger.info("BaseOnlineListFragment", this + "onViewStateRestored: " + this.dataList + "page:" + this.pageIndex);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
