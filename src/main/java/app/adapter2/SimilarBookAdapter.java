/*
 * Shows similar books as rows with a rounded cover, name, optional description, favourite count,
 * play count, episode count and a favourite button. Rounded-corner options are built once in the
 * constructor and applied to every cover load. A tap on the favourite button reports the row
 * position to OnFavoriteListener. The caller then passes the outcome back through setFavorite,
 * which updates the book's flag and rebinds that row.
 */
package app.adapter2;

import android.annotation.SuppressLint;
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
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import baseadapter.BaseListAdapter;
import app.skin.SkinManager;

public class SimilarBookAdapter extends BaseListAdapter {

    /**
     * Looks up every child view once per inflated row.
     */
    public static class BookViewHolder extends BaseViewHolder {


        private ImageView coverView;
        private TextView nameView;
        private TextView playNumView;
        private TextView allCountView;
        private TextView descView;
        private TextView collectView;
        private TextView favCountView;

        private IconFontTextView playCountIcon;
        private IconFontTextView favIcon;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            playNumView = (TextView) itemView.findViewById(R.id.text_play_num);
            allCountView = (TextView) itemView.findViewById(R.id.text_all_count);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            playCountIcon = (IconFontTextView) itemView.findViewById(R.id.text_playcount);
            collectView = (TextView) itemView.findViewById(R.id.tv_collect);
            favCountView = (TextView) itemView.findViewById(R.id.text_fav_num);
            favIcon = (IconFontTextView) itemView.findViewById(R.id.text_favcnt);
        }
    }


    /**
     * Filled only by copying in setBooks, which rebinds every row.
     */
    private List<BookBean> books = new ArrayList<>();
    /**
     * Shared by all bindings so the corner transform is not rebuilt per row.
     */
    private KwRequestOptions coverOptions;
    private boolean loaded = false;
    private OnFavoriteListener favoriteListener;


    public SimilarBookAdapter(Fragment fragment) {
        super(fragment);
        // The radius is read in pixels from a dimension resource, so it scales with screen
        // density.
        int radius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        coverOptions = ImageLoader.getInstance().createOptions().transform(new RoundCornerOptions(fragment.getContext(), radius));
    }


    // shown in units of ten thousand
    private String formatFavCount(long num) {
        // Scales to ten-thousands with one decimal, e.g. 25000 gives 2.5 followed by the unit
        // character. Bind uses it for play counts of any size, but for favourite counts only from
        // 10000 up.
        return StringUtils.format("%.1f", num / 10000f) + "万";
    }


    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_ts_similar_book, parent, false));
    }

    /**
     * Writes the flag onto the stored BookBean and rebinds only that row, so the button text and
     * colour follow it.
     */
    public void setFavorite(int position, boolean isFavorite) {
        if (isFavorite) {
            getItem(position).isFavorite = true;
        } else {
            getItem(position).isFavorite = false;
        }
        notifyItemChanged(position);
    }


    /**
     * Replaces the whole list and rebinds every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setBooks(List<BookBean> items) {
        books.clear();
        books.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BookViewHolder viewHolder = (BookViewHolder) holder;
        BookBean bookBean = getItem(position);

        ImageView imageView = viewHolder.coverView;

        viewHolder.nameView.setText(bookBean.mName);
        ContentDescUtils.setContentDescription(viewHolder.itemView, bookBean.mName);
        ContentDescUtils.log("SimilarBookAdapter", bookBean.mName);

        // Applies the night or day skin colours again on each bind, so recycled rows follow the
        // current skin.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.nameView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), viewHolder.playCountIcon, viewHolder.playNumView, viewHolder.allCountView, viewHolder.descView, viewHolder.favIcon, viewHolder.favCountView);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.nameView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), viewHolder.playCountIcon, viewHolder.playNumView, viewHolder.allCountView, viewHolder.descView, viewHolder.favIcon, viewHolder.favCountView);
        }

        String url = bookBean.mImgUrl;
        // Starts a new cover load on every bind with the shared rounded-corner options.
        ImageLoader.with(fragment)
                .load(url)
                .apply(coverOptions)
                .into(imageView);

        // An empty title hides the description line rather than leaving it blank.
        if (!TextUtils.isEmpty(bookBean.mTitle)) {
            viewHolder.descView.setVisibility(View.VISIBLE);
            viewHolder.descView.setText(bookBean.mTitle);
        } else {
            viewHolder.descView.setVisibility(View.GONE);
        }

        // Below ten thousand the raw count is shown, e.g. 9999. From 10000 up it is scaled, e.g.
        // 25000 shows as 2.5 with the unit, and both get the same suffix.
        if (bookBean.favcnt < 10000) {
            viewHolder.favCountView.setText(bookBean.favcnt + "个收藏");
        } else {
            viewHolder.favCountView.setText(formatFavCount(bookBean.favcnt) + "个收藏");
        }

        viewHolder.playNumView.setText(formatFavCount(bookBean.mPlayCount));
        // Episode count is shown raw with a unit suffix, with no scaling.
        viewHolder.allCountView.setText(bookBean.mCount + "集");

        // The listener receives the position captured at this bind; setFavorite is then expected
        // with that position to change the row.
        viewHolder.collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteListener.onFavoriteClick(position);
            }
        });

        // Favourited rows use a fixed colour from resources, while others take the skin's primary
        // text colour.
        if (bookBean.isFavorite) {
            viewHolder.collectView.setText(KwApp.getInstance().getResources().getString(R.string.collected));
            viewHolder.collectView.setTextColor(KwApp.getInstance().getResources().getColor(R.color.unfavorite));
        } else {
            viewHolder.collectView.setText(KwApp.getInstance().getResources().getString(R.string.lyric_like));
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.collectView);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.collectView);
            }
        }
    }


    @Override
    public BookBean getItem(int position) {
        return books.get(position);
    }

    public void setFavoriteListener(OnFavoriteListener listener) {
        this.favoriteListener = listener;
    }

    public interface OnFavoriteListener {
        void onFavoriteClick(int position);
    }

}
