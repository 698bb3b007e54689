/*
 * Binds QualityItem rows into a quality selection list, one row per item held by
 * SimpleListAdapter. Each row shows the title and size text, a badge whose image and size depend
 * on the quality tier, and a selection icon whose selected state follows item.selected. The three
 * qualities matched by MusicQuality ordinal use a fixed colour scheme and divider whatever the
 * night mode. Every other quality follows SkinManager's night mode. The divider is shown on every
 * row except the last.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.skin.SkinManager;

public class QualityListAdapter extends SimpleListAdapter<QualityItem> {
    public QualityListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is the field inherited from SimpleListAdapter.
        View itemView = LayoutInflater.from(context).inflate(R.layout.download_quality_sel_item, parent, false);
        PlainListViewHolder nowPlayingViewHolder = new PlainListViewHolder(itemView);
        return nowPlayingViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseListAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final PlainListViewHolder cellHolder = (PlainListViewHolder) holder;
        QualityItem item = getItem(position);
        cellHolder.nameText.setText(item.title);

        // descText is made visible on every bind, so it always shows the size text.
        ViewUtils.setVisibility(View.VISIBLE, cellHolder.descText);
        cellHolder.descText.setText(item.sizeText);
        int width = 0;
        int height = 0;
        // quality is compared with enum ordinals, so items must store ordinal values rather than
        // other codes.
        if (item.quality == MusicQuality.ZPGA501.ordinal() ||
                item.quality == MusicQuality.ZPLY.ordinal() ||
                item.quality == MusicQuality.DB.ordinal()) {
            // Without a context, width and height stay 0, and the badge resize below is skipped.
            if (this.context != null) {
                width = DimenUtils.getDimensionPixelSize(this.context, R.dimen.dwn_item_svip_icon_width);
                height = DimenUtils.getDimensionPixelSize(this.context, R.dimen.dwn_item_svip_icon_height);
            }

            cellHolder.vipIcon.setImageResource(R.drawable.svip_icon_v2);
            ViewUtils.setTextColor(this.context.getResources().getColor(R.color.quality_zp_list_text), cellHolder.nameText, cellHolder.descText);
            ViewUtils.setBackgroundResource(R.drawable.zp_dlg_divider, cellHolder.divider);
            cellHolder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector));
        } else {
            if (this.context != null) {
                width = DimenUtils.getDimensionPixelSize(this.context, R.dimen.dwn_item_carvipicon_icon_width);
                height = DimenUtils.getDimensionPixelSize(this.context, R.dimen.dwn_item_carvipicon_icon_height);
            }

            cellHolder.vipIcon.setImageResource(R.drawable.car_vip_icon_v2);

            // Night mode is checked only for qualities outside the three tiers above.
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(this.context.getResources().getColor(R.color.deep_text), cellHolder.nameText, cellHolder.descText);
                ViewUtils.setBackgroundResource(R.drawable.deep_dlg_divider, cellHolder.divider);
                cellHolder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_deep_selector));
            } else {
                ViewUtils.setTextColor(this.context.getResources().getColor(R.color.shallow_text_c1), cellHolder.nameText, cellHolder.descText);
                ViewUtils.setBackgroundResource(R.drawable.shallow_dlg_divider, cellHolder.divider);
                cellHolder.selectStateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_batch_operation_selector));
            }
        }

        if (item.showIcon) {
            // The badge is resized only when it is shown and both sizes are positive; otherwise it
            // keeps its layout size.
            ViewGroup.LayoutParams layoutParams = cellHolder.vipIcon.getLayoutParams();
            if (layoutParams != null && width > 0 && height > 0) {
                layoutParams.width = width;
                layoutParams.height = height;
                cellHolder.vipIcon.setLayoutParams(layoutParams);
            }
        }

        cellHolder.vipIcon.setVisibility(item.showIcon ? View.VISIBLE : View.GONE);

        // The selector drawable picks its image from this selected state.
        if (item.selected) {
            cellHolder.selectStateIcon.setSelected(true);
        } else {
            cellHolder.selectStateIcon.setSelected(false);
        }

        // The divider is hidden on the last row or when there is only one row. With 3 items, rows
        // 0 and 1 show it and row 2 does not.
        if (getItemCount() <= 1 || (position + 1) >= getItemCount()) {
            ViewUtils.setVisibility(View.GONE, cellHolder.divider);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, cellHolder.divider);
        }
    }
}
