package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import baseadapter.BaseListAdapter;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/** One settings group of the "mine" page (item_mine): its title and the list of its entries. */
public class MineViewHolder extends BaseListAdapter.BaseViewHolder {

    private final TextView titleView;
    private final RecyclerView recyclerView;

    public MineViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        recyclerView = itemView.findViewById(R.id.recycle_view);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
