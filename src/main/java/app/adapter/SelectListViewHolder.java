/*
 * Looks up a selectable row's views once, at construction: name text, selection-state icon, VIP
 * icon and divider. It matches PlainListViewHolder without the description, exposing public fields
 * for the binding adapter.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;

public class SelectListViewHolder extends BaseListAdapter.BaseViewHolder {
    public TextView nameText;
    public ImageView selectStateIcon;
    public ImageView vipIcon;
    public ImageView divider;

    public SelectListViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.list_name);
        selectStateIcon = itemView.findViewById(R.id.iv_select_state);
        vipIcon = itemView.findViewById(R.id.iv_vip);
        divider = itemView.findViewById(R.id.divider);
    }
}
