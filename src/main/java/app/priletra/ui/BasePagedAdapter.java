/*
 * Keeps the caller's list and changes it in place: setItems clears it and then appends, and
 * addItems appends and refreshes the views. View type -1001 gets a holder around a bare
 * ProgressBar. Every other view type inflates item_album into an ItemViewHolder. Only
 * ItemViewHolder rows go on to the base class's binding.
 */
package app.priletra.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import baseadapter.BaseListAdapter;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;

/**
 * A list of cover cards that grows page by page. A row of view type -1001 is the loading row at
 * the end; every other row is an ItemViewHolder that the subclass fills.
 */
public abstract class BasePagedAdapter<T> extends BaseListAdapter {
    private static final int TYPE_LOADING = -1001;

    private final Context context;
    private final List<T> items;
    /**
     * One options object per adapter, shared by every row through getRequestOptions.
     */
    private final KwRequestOptions requestOptions = ImageLoader.defaultOptions();

    protected BasePagedAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is kept, not copied, so the caller's list changes with setItems and addItems.
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    protected KwRequestOptions getRequestOptions() {
        return requestOptions;
    }

    public void setItems(List<? extends T> list) {
        items.clear();
        // setItems(null) leaves the list empty and still refreshes.
        addItems(list);
    }

    public void addItems(List<? extends T> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Runs even when list is null, so the views always redraw.
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        // Out of range gives null; for example, with 3 items, position 3 or -1 returns null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Counts only the items; no extra loading row is added to the count here.
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new BaseViewHolder(new ProgressBar(parent.getContext()));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The ProgressBar holder is not bound; only item rows go to the base binding.
        if (holder instanceof ItemViewHolder) {
            super.onBindViewHolder(holder, position);
        }
    }
}
