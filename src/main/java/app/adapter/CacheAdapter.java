/*
 * Shows a list of ICache entries, each with a name, a formatted size and a check mark, and themes
 * every row for night or day skin. setCaches copies the given entries into the adapter's own list,
 * which getItem, getItemCount and getFirstCache all read. setAllChecked changes every entry at
 * once. updateSelectAllState treats the first entry as a select-all row and keeps its check in
 * step with the others. CacheViewHolder finds the row views once, and applyTheme is rerun on each
 * bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.skin.SkinManager;
import cn.zenrevik.base.util.SizeFormatter;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.cache.ICache;
import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CacheAdapter extends BaseListAdapter {
    /**
     * Owned by the adapter: setCaches copies into it, so later edits to the caller's list do not
     * show. getCaches returns this live list, so direct edits need a notify call.
     */
    private List<ICache> caches = new ArrayList<>();
    private Context context;

    public CacheAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CacheViewHolder viewHolder = (CacheViewHolder) holder;

        ICache cache = getItem(position);
        // Rows are recycled, so the position tag is rewritten on every bind.
        viewHolder.itemView.setTag(position);

        viewHolder.nameText.setText(cache.getName());

        String size = SizeFormatter.format(context, cache.getSize());
        // The size follows the name, prefixed with a dash separator.
        viewHolder.sizeText.setText(" - " + size);

        // The check mark is the image view's selected state, not a CheckBox widget.
        viewHolder.checkBox.setSelected(cache.isChecked());
        // Reapplied on every bind so a recycled row picks up a skin change after the next notify.
        viewHolder.applyTheme();
    }

    public List<ICache> getCaches() {
        return caches;
    }

    public ICache getFirstCache() {
        // Returns null for an empty list; updateSelectAllState stops on that null.
        if (caches.size() == 0) return null;
        return caches.get(0);
    }

    @Override
    public int getItemCount() {
        return caches.size();
    }

    @Override
    public ICache getItem(int position) {
        return caches.get(position);
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater cacheInflater = LayoutInflater.from(context);
        View layoutView = cacheInflater.inflate(R.layout.item_clear_cache, parent, false);
        CacheViewHolder cacheViewHolder = new CacheViewHolder(layoutView);
        return cacheViewHolder;
    }

    public void setAllChecked(boolean isChecked) {
        for (ICache c : caches) {
            c.setChecked(isChecked);
        }
        // A full refresh, since every row's check may have changed.
        notifyDataSetChanged();
    }

    public void updateSelectAllState(boolean selectAll) {
        ICache firstCache = getFirstCache();
        if (firstCache == null) return;

        // Deselecting touches only the first entry, and redraws row 0 only if its state actually
        // changes.
        if (!selectAll) {
            if (firstCache.isChecked()) {
                firstCache.setChecked(false);
                notifyItemChanged(0);
            }
        } else {
            // Scans every entry that is not removable, the first included. Example: [first
            // removable unchecked, B checked, C checked] skips the first, finds B and C checked,
            // so the first becomes checked and row 0 is redrawn.
            boolean isAllChecked = true;
            for (ICache cache : caches) {
                if (cache.isRemovable()) continue;
                if (!cache.isChecked()) {
                    isAllChecked = false;
                    break;
                }
            }

            if (isAllChecked) {
                if (!firstCache.isChecked()) {
                    firstCache.setChecked(true);
                    notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * A null argument just empties the list, and the view is still refreshed.
     */
    public void setCaches(List<ICache> caches) {
        this.caches.clear();
        if (caches != null) {
            this.caches.addAll(caches);
        }
        notifyDataSetChanged();
    }

    public static class CacheViewHolder extends BaseViewHolder {
        protected TextView nameText;
        protected TextView sizeText;
        private ImageView checkBox;

        public CacheViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.size);
            checkBox = itemView.findViewById(R.id.check);
        }

        /**
         * The night and day branches set the same four things (background, name color, size color,
         * check image) from their own resources.
         */
        public void applyTheme() {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setBackgroundRes(R.drawable.background_clear_cache_deep, itemView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), nameText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), sizeText);
                ViewUtils.setImageRes(R.drawable.select_batch_operation_deep_selector, checkBox);
            } else {
                ViewUtils.setBackgroundRes(R.drawable.background_clear_cache, itemView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), nameText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), sizeText);
                ViewUtils.setImageRes(R.drawable.select_batch_operation_selector, checkBox);
            }
        }
    }
}
