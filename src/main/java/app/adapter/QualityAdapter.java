/*
 * A single-choice list of QualityItem rows. Each row shows the name plus an optional detail, a
 * badge icon, and a selected marker on the row at selectedPosition. The items come from
 * SimpleListAdapter through getItem. The selection is a plain index, so the caller must refresh
 * the list after changing it. QualityItem.equals matches items by quality and name.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import baseadapter.BaseListAdapter.BaseViewHolder;
import app.skin.SkinManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class QualityAdapter extends SimpleListAdapter<QualityAdapter.QualityItem> {

    /**
     * Only stores the index, with no notify. Position 0 is selected until this is called.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SelectListViewHolder selectHolder = (SelectListViewHolder) holder;

        QualityItem item = getItem(position);
        String text = item.getName();
        // A detail is appended after two spaces; for example, name "HQ" and detail "320k" display
        // as "HQ  320k". A null or empty detail adds nothing.
        if (!TextUtils.isEmpty(item.getDetail())) {
            text += "  " + item.detail;
        }
        selectHolder.nameText.setText(text);
        // The text color is chosen from the night mode at bind time.
        if (SkinManager.getInstance().isNightMode()) {
            selectHolder.nameText.setTextColor(context.getResources().getColor(R.color.deep_text));
        } else {
            selectHolder.nameText.setTextColor(context.getResources().getColor(R.color.shallow_text));
        }
        selectHolder.vipIcon.setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
        // Compares against the stored index, so at most one row is marked, and none when the index
        // is outside the list.
        if (selectedPosition == position) {
            selectHolder.selectStateIcon.setSelected(true);
        } else {
            selectHolder.selectStateIcon.setSelected(false);
        }
    }

    public QualityAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
        return new SelectListViewHolder(View.inflate(context, R.layout.download_quality_sel_item, null));
    }


    public static class QualityItem {
        private int quality;
        private String name;

        private boolean selected = false;
        private boolean showBadge;
        /**
         * Public, with no setter; callers assign it directly.
         */
        public String detail;

        public int getQuality() {
            return quality;
        }

        public String getName() {
            return name;
        }

        public String getDetail() {
            return detail;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        /**
         * Two items are equal when their qualities match and their names are both null or equal.
         * For example, quality 2 named null against quality 2 named "x" is not equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof QualityItem)) {
                return false;
            }

            QualityItem dst = (QualityItem) obj;
            if (name == null && dst.name == null) {
                if (dst.quality != quality) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (dst.quality != quality) {
                    return false;
                } else {
                    if (dst.name != null && dst.name.equals(name)) {
                        return true;
                    }
                    return false;
                }
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setBadge(boolean showBadge) {
            this.showBadge = showBadge;
        }
    }
}
