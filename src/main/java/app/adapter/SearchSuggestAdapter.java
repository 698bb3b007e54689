/*
 * Lists search suggestion strings and highlights the first place each one contains the current
 * query. setData replaces the list and the query together and then refreshes. Each bind colors the
 * text for night or day mode and wraps the first match in a span using the search_key color.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索推荐词
 */
public class SearchSuggestAdapter extends BaseListAdapter {
    private static final String TAG = "d1";

    /**
     * The query used for highlighting. It must be non-null before any bind, because binding calls
     * length() on it.
     */
    private String keyword;
    private List<String> keywords = new ArrayList<>();

    public SearchSuggestAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
        String keyword = getItem(position);

        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.text);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.text);
        }
        // The builder starts from the suggestion text so a span can be laid over part of it.
        SpannableStringBuilder builder = new SpannableStringBuilder(keyword);
        // The highlight color is read from the fragment's resources on each bind.
        ColorStateList highlight = ColorStateList.valueOf(fragment.getResources().getColor(R.color.search_key));
        keyword.indexOf(this.keyword);
        keyword.indexOf(this.keyword);

        // Only the first match is highlighted. With query "ab" and suggestion "cabab", indexOf
        // gives 1 and the span covers indices 1 to 3, so only the first "ab" is colored.
        int length = this.keyword.length();
        if (keyword.indexOf(this.keyword) >= 0) {
            // Only a text color is supplied to the span. EXCLUSIVE_INCLUSIVE lets text inserted at
            // the span's end take the highlight too.
            builder.setSpan(new TextAppearanceSpan(null, 0, 0, highlight, null), keyword.indexOf(this.keyword), keyword.indexOf(this.keyword) + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.text.setText(builder);
        } else {
            viewHolder.text.setText(keyword);
        }
    }

    @Override
    public String getItem(int position) {
        return keywords.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(KwApp.getInstance());
        View view = mInflater.inflate(R.layout.item_search_association, parent, false);
        return new KeywordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return keywords == null ? 0 : keywords.size();
    }

    public void setData(List<String> list, String keyword) {
        // The caller's list is kept by reference, not copied.
        this.keywords = list;
        this.keyword = keyword;
        Logger.log(TAG, "setData " + list.size());
        notifyDataSetChanged();
    }

    public static class KeywordViewHolder extends BaseViewHolder {

        private TextView text;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            // The text view id comes from the androidx.media resource package.
            text = itemView.findViewById(androidx.media.R.id.text);
        }

    }
}
