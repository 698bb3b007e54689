/*
 * Renders TSChildTagListInfo tags as selectable title rows, using the same row layout as the
 * category list. Rows are bound from the list given to the constructor, and setSelectedPosition
 * moves the highlight by refreshing every row. Unselected rows use the skin's normal text color
 * for the current mode. The selected row gets the circle background and the opposite text color.
 */
package app.adapter2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.adapter.ClassifiedSongListAdapter;

import app.skin.SkinManager;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.TSChildTagListInfo;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import java.util.List;

public class IxroVikTagAdapter extends BaseListAdapter {

    private static final String TAG = ClassifiedSongListAdapter.class.getSimpleName();
    /**
     * Starts at 0, so the first tag shows as selected before any call to setSelectedPosition.
     */
    private int selectedPosition;
    private List<TSChildTagListInfo> items;

    public IxroVikTagAdapter(Fragment fragment, List<TSChildTagListInfo> items) {
        super(fragment);
        this.items = items;
    }

    @Override
    public TSChildTagListInfo getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.ixrovik_item_index_title, parent, false);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        TSChildTagListInfo info = getItem(position);
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c1), tagViewHolder.title);
        } else {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), tagViewHolder.title);
        }
        tagViewHolder.title.setText(info.getName());
        //如果是选中的设置背景
        if (position == selectedPosition) {
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.item_ixrovik_index_circle);
            tagViewHolder.itemView.setBackground(drawable);
            // Colors are swapped for the selected row: in night mode it takes the shallow color
            // instead of deep, and in day mode the deep color instead of shallow.
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), tagViewHolder.title);
            } else {
                ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c1), tagViewHolder.title);
            }
        } else {
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.item_ixrovik_index_circle);
            tagViewHolder.itemView.setBackground(drawable);
            // A background color of 0 replaces the circle drawable from the previous line with
            // transparent. This clears any highlight left over from when this recycled view held
            // the selected row.
            tagViewHolder.itemView.setBackgroundColor(0);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only the index is stored; it is not checked against the list size, and a value outside
        // it leaves no row highlighted.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public static class TagViewHolder extends BaseViewHolder {
        private TextView title;

        public TagViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.tv_title);
        }
    }
}
