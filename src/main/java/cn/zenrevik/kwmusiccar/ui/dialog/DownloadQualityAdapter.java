/*
 * Binds each playlist row in the choose-playlist list. Every bind sets the name color and the
 * selector drawable from the current night or day mode, sets the text from the row's list display
 * name and sets the icon's selected state from the row's flag. Rows are recolored each time they
 * are bound, so a notifyDataSetChanged after a mode change brings them up to date.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import app.adapter.SelectListViewHolder;
import app.adapter.SimpleListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import app.skin.SkinManager;

public class DownloadQualityAdapter extends SimpleListAdapter<MusicListHolder> {

    public DownloadQualityAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(BaseListAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // onCreateViewHolder below always returns a SelectListViewHolder, so this cast holds for
        // holders this adapter creates.
        SelectListViewHolder viewHolder = (SelectListViewHolder) holder;
        final MusicListHolder item = getItem(position);
        SkinManager skinManager = SkinManager.getInstance();
        // Night mode uses deep text with the deep selector, and day mode uses shallow text with
        // the plain selector. The icon is null-checked before the drawable is set.
        if (skinManager.isNightMode()) {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.deep_text));
            ImageView selectIcon = viewHolder.selectStateIcon;
            if(selectIcon != null) {
                selectIcon.setImageDrawable(skinManager.getDrawable(R.drawable.select_batch_operation_deep_selector));

            }
        } else {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.shallow_text));
            ImageView selectIcon = viewHolder.selectStateIcon;
            if(selectIcon != null) {
                selectIcon.setImageDrawable(skinManager.getDrawable(R.drawable.select_batch_operation_selector));
            }
        }
        viewHolder.nameText.setText(item.musicList.getDisplayName());
        // The selected state is always written on both branches, because a recycled view would
        // otherwise keep the state of the row it showed before.
        if (item.getSelected()) {
            viewHolder.selectStateIcon.setSelected(true);
        } else {
            viewHolder.selectStateIcon.setSelected(false);
        }

    }

    @Override
    public BaseListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = View.inflate(context, R.layout.download_quality_sel_item, null);
        return new SelectListViewHolder(contentView);
    }


}
