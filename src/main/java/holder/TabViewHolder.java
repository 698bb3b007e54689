package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;

/**
 * One card of a home section (item_tab_entity and its variants): cover, name, the play icon of
 * playable styles and the recommendation label. The card's tag is its position, which the
 * adapter's click listener reads back. A tap on the card opens its page (the adapter's item
 * listener); the play icon carries the play listener.
 */
public class TabViewHolder<T> extends BaseListAdapter.BaseViewHolder {

    private final KwRequestOptions options;
    private final int itemStyle;
    private final ImageView coverImage;
    private final TextView nameText;
    private final ImageView playIcon;
    private final ImageView labelIcon;

    /**
     * itemStyle 0 is a plain card, other styles (hi-res, radio) show the play icon; without
     * tabMode the card is drawn without its background.
     */
    public TabViewHolder(View itemView, KwRequestOptions options, int itemStyle, boolean tabMode) {
        super(itemView);
        this.options = options;
        this.itemStyle = itemStyle;
        coverImage = itemView.findViewById(R.id.iv_item_cover);
        nameText = itemView.findViewById(R.id.tv_item_name);
        playIcon = itemView.findViewById(R.id.iv_play1);
        labelIcon = itemView.findViewById(R.id.iv_recom_songlist_lable);
        if (!tabMode) {
            itemView.setBackground(null);
        }
        if (playIcon != null) {
            playIcon.setVisibility(itemStyle != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the recommendation label on the cover. */
    public void setShowIcon(boolean showIcon) {
        if (labelIcon != null) {
            labelIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        }
    }

    public void bind(T item, int position, boolean selectable, View.OnClickListener clickListener) {
        itemView.setTag(position);
        if (playIcon != null) {
            playIcon.setTag(position);
            playIcon.setOnClickListener(clickListener);
        }
        itemView.setSelected(selectable);
        String name = null;
        String imageUrl = null;
        if (item instanceof BaseQukuItem) {
            name = ((BaseQukuItem) item).getName();
            imageUrl = ((BaseQukuItem) item).getImageUrl();
        } else if (item instanceof HiResZone.HiResModule) {
            name = ((HiResZone.HiResModule) item).getName();
            imageUrl = ((HiResZone.HiResModule) item).getImageUrl();
        } else if (item instanceof Music) {
            name = ((Music) item).name;
        } else if (item instanceof VinylAlbumInfo) {
            name = ((VinylAlbumInfo) item).getAlbumName();
            imageUrl = ((VinylAlbumInfo) item).getPicUrl();
        } else if (item instanceof VipSongListInfo) {
            name = ((VipSongListInfo) item).getName();
            imageUrl = ((VipSongListInfo) item).getPic();
        }
        if (nameText != null) {
            nameText.setText(name);
        }
        if (coverImage != null) {
            ImageLoader.with(itemView.getContext()).load(imageUrl).apply(options).into(coverImage);
        }
    }
}
