/*
 * Adapts a list of SubClassifyBean categories into title rows and marks one selected row with a
 * circle background. The list is fixed at construction and held by reference. Afterward only the
 * selection changes, through setSelectedPosition, which redraws every row so the old highlight is
 * cleared. Title text size is set once per holder in pixels, and colors follow the skin's night
 * mode on each bind.
 */
package app.adapter2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.skin.SkinManager;

import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.SubClassifyBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import java.util.List;

/**
 * 有声书首页分类列表适配器
 */
public class ClassifyAdapter extends BaseListAdapter {

    /**
     * Defaults to 0, so the first category is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private List<SubClassifyBean> items;

    public ClassifyAdapter(Fragment fragment, List<SubClassifyBean> items) {
        super(fragment);
        this.items = items;
    }

    @Override
    public SubClassifyBean getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.ixrovik_item_index_title, parent, false);
        return new ClassifyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ClassifyViewHolder classifyViewHolder = (ClassifyViewHolder) holder;
        SubClassifyBean info = getItem(position);
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c1), classifyViewHolder.title);
        } else {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), classifyViewHolder.title);
        }
        classifyViewHolder.title.setText(info.className);
        // The category name doubles as the row's content description for accessibility and is also
        // passed to ContentDescUtils.log under a fixed tag.
        ContentDescUtils.setContentDesc(classifyViewHolder.itemView, info.className);
        ContentDescUtils.log("IxroVikIndexAdapter", info.className);
        //如果是选中的设置背景
        if (position == selectedPosition) {
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.item_ixrovik_index_circle);
            classifyViewHolder.itemView.setBackground(drawable);
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), classifyViewHolder.title);
        } else {
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.item_ixrovik_index_circle);
            classifyViewHolder.itemView.setBackground(drawable);
            // Setting a background color replaces the drawable set on the previous line, so
            // unselected rows end up with a transparent background instead of the circle.
            classifyViewHolder.itemView.setBackgroundColor(0);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public static class ClassifyViewHolder extends BaseViewHolder {
        final TextView title;

        public ClassifyViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            Resources res = title.getResources();
            // Size comes from tv_name_size in raw pixels and overrides whatever the shared layout
            // declares.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.tv_name_size));
        }
    }
}
