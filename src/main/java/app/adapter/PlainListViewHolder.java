/*
 * Looks up the views of a plain list row once, at construction: name and description text, a
 * selection-state icon, a VIP icon and a divider, all exposed as public fields for whichever
 * adapter binds the row.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;

public class PlainListViewHolder extends BaseListAdapter.BaseViewHolder {
    public TextView nameText;
    public TextView descText;
    public ImageView selectStateIcon;
    public ImageView vipIcon;
    public ImageView divider;

    public PlainListViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.list_name);
        descText = itemView.findViewById(R.id.list_desc);
        selectStateIcon = itemView.findViewById(R.id.iv_select_state);
        vipIcon = itemView.findViewById(R.id.iv_vip);
        divider = itemView.findViewById(R.id.divider);
    }
}
