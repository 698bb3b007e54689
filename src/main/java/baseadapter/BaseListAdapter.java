package baseadapter;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list adapters. Each subclass holds its own items and answers getItem; a bind
 * makes the whole row clickable and reports the row's position to the item click listener.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder> {

    /** The fragment that shows the list; null for adapters made without one. */
    protected Fragment fragment;
    /** The fragment's context when the adapter was made. */
    protected Context context;
    private OnListItemClickListener itemClickListener;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment == null ? null : fragment.getContext();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public abstract Object getItem(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Subclasses that register with a global source drop that registration here. */
    public void unregisterListener() {
    }

    /** Subclasses drop what they hold for their rows here. */
    public void onDetach() {
    }

    /** Frees what the adapter holds once its list is gone. */
    public void release() {
        unregisterListener();
        onDetach();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> performItemClick(holder.getAdapterPosition()));
    }

    /** Reports a click on the row at position to the item click listener. */
    protected void performItemClick(int position) {
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(this, position);
        }
    }

    public interface OnListItemClickListener {
        void onItemClick(BaseListAdapter adapter, int position);
    }

    public interface OnItemClickListener extends OnListItemClickListener {
    }

    public static class BaseViewHolder extends baseadapter.BaseKuwoAdapter.BaseViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
