/*
 * Wraps a given adapter in StateAdapter, which adds one state item after the wrapped items unless
 * the state is STATE_NONE. showLoadMore, showError and hideLoading change the state and rebind the
 * whole list. StateAdapter forwards the wrapped adapter's change events at the same positions,
 * since the state item always comes last. Tapping the error item switches back to loading, then
 * calls the retry listener.
 */
package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose adapter is followed by one state item: loading more, or a failed load that retries
 * when tapped. hideLoading removes the state item.
 */
public class LoadStateRecycleView extends RecyclerView {

    public interface OnRetryListener {
        void onRetry();
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;

    private OnRetryListener retryListener;
    private StateAdapter stateAdapter;
    /**
     * Starts as loading, so a freshly set adapter already ends in a loading item.
     */
    private int state = STATE_LOADING;

    public LoadStateRecycleView(Context context) {
        super(context);
    }

    public LoadStateRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadStateRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    /** Lays the list out in one column unless a layout manager was given. */
    public void setLoadMoreAdapter(RecyclerView.Adapter adapter) {
        stateAdapter = adapter == null ? null : new StateAdapter(adapter);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setAdapter(stateAdapter);
    }

    public void showLoadMore() {
        setState(STATE_LOADING);
    }

    public void showError() {
        setState(STATE_ERROR);
    }

    public void hideLoading() {
        setState(STATE_NONE);
    }

    private void setState(int newState) {
        // The item count changes by one, so the whole wrapper is notified rather than one
        // position.
        state = newState;
        if (stateAdapter != null) {
            stateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The wrapped adapter's items, then the state item. View types of the wrapped adapter must not
     * be Integer.MIN_VALUE, which the state item uses.
     */
    private final class StateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Marks the state item so onCreateViewHolder can tell it from the wrapped adapter's types.
         */
        private static final int TYPE_STATE = Integer.MIN_VALUE;
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;

        StateAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> inner) {
            this.inner = inner;
            // Wrapped positions equal outer positions because the state item is last, so ranges
            // pass through unchanged.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is forwarded as a full refresh rather than a moved range.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // With 20 wrapped items, loading or error gives 21 and none gives 20.
            return inner.getItemCount() + (state == STATE_NONE ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_STATE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_STATE) {
                // Any type other than TYPE_STATE is created by the wrapped adapter.
                return inner.onCreateViewHolder(parent, viewType);
            }
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
                return;
            }
            TextView text = (TextView) holder.itemView;
            // The same holder can be bound in either state, so each branch sets both the text and
            // the click listener.
            if (state == STATE_ERROR) {
                text.setText("加载失败，点击重试");
                text.setOnClickListener(v -> {
                    // Switching to loading first rebinds the item without a listener, so repeated
                    // taps do not retry again while loading.
                    showLoadMore();
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                });
            } else {
                text.setText("加载中...");
                // Clears any listener left from an error binding on this recycled holder.
                text.setOnClickListener(null);
            }
        }
    }
}
