/*
 * Builds a ranked list of BookBean entries; each row shows rank, cover, name, optional
 * description, play count and episode count. The first three ranks are drawn with dedicated rank
 * drawables, and the rest show their one-based number as text. Data arrives through setData, which
 * swaps in the caller's list and refreshes. Cover loads share one set of rounded center-crop
 * options built in the constructor, and primary and secondary text colors are chosen on each bind
 * from the skin's night mode.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import logging.Logger;

import app.skin.SkinManager;

import baseadapter.BaseListAdapter;

import app.delegate.ModuleFacade;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseListAdapter {

    private static final String TAG = "f";
    /**
     * Empty until setData, so getItemCount starts at 0. After that it is the caller's list itself,
     * not a copy.
     */
    private List<BookBean> books = new ArrayList<>();
    private KwRequestOptions requestOptions;

    public RankAdapter(Fragment fragment) {
        super(fragment);
        int radii = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.x12);
        requestOptions = ImageLoader.getInstance().options().centerCrop().apply(ModuleFacade.impl.getRoundedCornerTransform().withRadius(radii));
    }

    /**
     * Expresses a play count in units of ten thousand (万) with one decimal place. For example,
     * 123456 becomes 12.3456 and is shown as "12.3万", while 4000 shows as "0.4万".
     */
    private String formatPlayCount(long playCount) {
        float res = playCount / 10000.f;
        String text = StringUtils.format("%.1f", res);
        text += "万";
        return text;

    }

    @Override
    public BookBean getItem(int i) {
        return books.get(i);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_ts_rank, parent, false);
        return new RankViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RankViewHolder rankViewHolder = (RankViewHolder) holder;
        final BookBean book = getItem(position);
        ImageView cover = rankViewHolder.cover;
        rankViewHolder.name.setText(book.mName);
        if (SkinManager.getInstance().isNightMode()) {

            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c1), rankViewHolder.name, rankViewHolder.indexText);
            // Secondary fields, including the play icon, take the c3 color, while the name and
            // rank text take c1, in both modes.
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c3), rankViewHolder.playCountIcon, rankViewHolder.albumCount, rankViewHolder.playCount, rankViewHolder.desc);
        } else {

            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), rankViewHolder.name, rankViewHolder.indexText);
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c3), rankViewHolder.playCountIcon, rankViewHolder.albumCount, rankViewHolder.playCount, rankViewHolder.desc);
        }
        ImageLoader.with(fragment).load(book.mImgUrl).apply(requestOptions).into(cover);
        // TextUtils.isEmpty treats null and empty the same, so in either case the description
        // collapses with GONE rather than leaving blank space.
        if (!TextUtils.isEmpty(book.mTitle)) {
            rankViewHolder.desc.setVisibility(View.VISIBLE);
            rankViewHolder.desc.setText(book.mTitle);
        } else {
            rankViewHolder.desc.setVisibility(View.GONE);
        }
        // Every branch sets the visibility of both indexText and indexIcon, since a recycled
        // holder may have shown the other one for its previous position.
        if (position == 0) {
            rankViewHolder.indexText.setVisibility(View.GONE);
            rankViewHolder.indexIcon.setVisibility(View.VISIBLE);
            rankViewHolder.indexIcon.setBackground(KwApp.getInstance().getResources().getDrawable(R.drawable.ts_rank_index1));
        } else if (position == 1) {
            rankViewHolder.indexText.setVisibility(View.GONE);
            rankViewHolder.indexIcon.setVisibility(View.VISIBLE);
            rankViewHolder.indexIcon.setBackground(KwApp.getInstance().getResources().getDrawable(R.drawable.ts_rank_index2));
        } else if (position == 2) {
            rankViewHolder.indexText.setVisibility(View.GONE);
            rankViewHolder.indexIcon.setVisibility(View.VISIBLE);
            rankViewHolder.indexIcon.setBackground(KwApp.getInstance().getResources().getDrawable(R.drawable.ts_rank_index3));
        } else {
            // From the fourth row on, the rank is position plus one, so position 3 shows "4".
            rankViewHolder.indexText.setVisibility(View.VISIBLE);
            rankViewHolder.indexIcon.setVisibility(View.GONE);
            rankViewHolder.indexText.setText(String.valueOf(position + 1));
        }
        // mCount gets the 集 suffix, so 120 shows as "120集".
        rankViewHolder.playCount.setText(formatPlayCount(book.mPlayCount));
        rankViewHolder.albumCount.setText(book.mCount + "集");

    }


    /**
     * Logs the new size and redraws all rows; a null list throws at books.size() before any
     * redraw.
     */
    public void setData(List<BookBean> books) {
        this.books = books;
        Logger.debug(TAG, "setData " + books.size());
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, each looked up once at creation; every ID must exist in item_ts_rank,
     * since the bind code uses them without null checks.
     */
    public static class RankViewHolder extends BaseViewHolder {
        private ImageView cover;
        private ImageView indexIcon;
        private TextView indexText;
        private TextView name;
        private TextView albumCount;//连载至 多少集
        private TextView playCount;//播放量
        private TextView desc;//简介
        private IconFontTextView playCountIcon;//播放icon

        public RankViewHolder(View convertView) {
            super(convertView);
            cover = (ImageView) convertView.findViewById(R.id.iv_item_cover);
            name = (TextView) convertView.findViewById(R.id.tv_name);
            indexIcon = (ImageView) convertView.findViewById(R.id.img_index);
            indexText = (TextView) convertView.findViewById(R.id.text_index);
            playCount = (TextView) convertView.findViewById(R.id.text_play_num);
            albumCount = (TextView) convertView.findViewById(R.id.text_all_count);
            desc = (TextView) convertView.findViewById(R.id.tv_desc);
            playCountIcon = (IconFontTextView) convertView.findViewById(R.id.text_playcount);

        }

    }
}
