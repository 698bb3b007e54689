/*
 * Looks up a list row's views once, at construction, and exposes them as public fields. It has the
 * same name, description, selection, VIP and divider views as PlainListViewHolder, plus a second
 * group prefixed "sq" with its own name and description text, an ImageSwitch and the
 * RelativeLayout that holds them.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.uilib.ImageSwitch;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;

public class SquareListViewHolder extends BaseListAdapter.BaseViewHolder {
    public TextView nameText;
    public TextView descText;
    public ImageView selectStateIcon;
    public ImageView vipIcon;
    public ImageView divider;
    public TextView sqNameText;
    public TextView sqDescText;
    public ImageSwitch sqSwitch;
    public RelativeLayout sqLayout;

    public SquareListViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.list_name);
        descText = itemView.findViewById(R.id.list_desc);
        selectStateIcon = itemView.findViewById(R.id.iv_select_state);
        vipIcon = itemView.findViewById(R.id.iv_vip);
        divider = itemView.findViewById(R.id.divider);
        sqNameText = itemView.findViewById(R.id.tv_sq_name);
        sqDescText = itemView.findViewById(R.id.tv_sq_desc);
        sqSwitch = itemView.findViewById(R.id.img_sq_switch);
        sqLayout = itemView.findViewById(R.id.rl_sq);
    }
}
