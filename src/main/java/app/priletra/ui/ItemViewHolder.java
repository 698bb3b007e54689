package app.priletra.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baseadapter.BaseListAdapter;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * A cover card of the young mode's lists: the cover and its title (R.layout.item_album).
 */
public class ItemViewHolder extends BaseListAdapter.BaseViewHolder {
    private final TextView titleView;
    private final ImageView imageView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.text_name);
        imageView = itemView.findViewById(R.id.img_cover);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
