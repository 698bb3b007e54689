/*
 * Drives the letter column beside a sorted list: each row shows one string from the array, and the
 * row at selectedIndex gets a circle background. setSelectedIndex moves that highlight and redraws
 * every row. isIxrovik, fixed at construction, picks both the row layout and the circle drawable,
 * and a module hook may bind a row instead.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.skin.SkinManager;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.delegate.ModuleFacade;
import baseadapter.BaseListAdapter;

/**
 * 排序右侧索引滚动条的适配器, 排列选择单字的视图
 */
public class IndexAdapter extends BaseListAdapter {
    private String[] items;
    /**
     * Starts at 0, so the first entry is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    private boolean isIxrovik;


    public IndexAdapter(String[] items) {
        this(items, false);
    }

    public IndexAdapter(String[] items, boolean isIxrovik) {
        this.items = items;
        this.isIxrovik = isIxrovik;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // When the module facade reports that it bound the row itself, the default binding below
        // is skipped entirely.
        if (ModuleFacade.impl.get().bindViewHolder(this, holder, position)) return;
        IndexViewHolder indexViewHolder = ((IndexViewHolder) holder);
        String title = getItem(position);
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), indexViewHolder.titleText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), indexViewHolder.titleText);
        }
        indexViewHolder.titleText.setText(title);
        // The title also becomes the row's content description, which is logged under this
        // adapter's tag.
        ContentDescUtils.setDescription(holder.itemView, title);

        ContentDescUtils.logDescription("IndexAdapter", title);
        // The selected row always uses the shallow text colour on its circle, even in night mode.
        // Other rows get a transparent background so a recycled view loses an earlier highlight.
        if (position == selectedIndex) {
            Drawable drawable;
            if (isIxrovik) {
                drawable = SkinManager.getInstance().getDrawable(R.drawable.item_ixrovik_index_circle);
            } else {
                drawable = SkinManager.getInstance().getDrawable(R.drawable.item_index_circle);
            }
            holder.itemView.setBackground(drawable);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), indexViewHolder.titleText);
        } else {
            holder.itemView.setBackgroundColor(0);
        }
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout follows isIxrovik, as does the highlight drawable.
        return new IndexViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(isIxrovik ? R.layout.ixrovik_item_index_title : R.layout.item_index_title, viewGroup, false));
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The array must be non-null; its length is the row count.
        return items.length;
    }

    public static class IndexViewHolder extends BaseListAdapter.BaseViewHolder {
        public TextView titleText;

        public IndexViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
