package baseadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Root of the adapters whose rows bind themselves (settings lists, the quality dialog). The
 * holder type is shared with BaseListAdapter's rows, whose holder extends this one.
 */
public abstract class BaseKuwoAdapter extends RecyclerView.Adapter<BaseKuwoAdapter.BaseViewHolder> {

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
