/*
 * Lists downloaded books with a name, a rounded cover and a delete icon, colored by night or day
 * skin. setBooks keeps the caller's list by reference, and a null list counts as empty for getItem
 * and getItemCount. Tapping a row's delete icon passes that book's id to the OnBookDeleteListener
 * given at construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.skin.SkinManager;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.List;

public class DownloadFinishedAdapter extends BaseListAdapter {
    /**
     * Null until setBooks is called.
     */
    private List<BookBean> books = null;
    private Context context;
    private OnBookDeleteListener listener;
    private KwRequestOptions imageOptions;

    public DownloadFinishedAdapter(Fragment fragment, Context context, OnBookDeleteListener listener) {
        super(fragment);
        this.context = context;
        this.listener = listener;
        // The corner radius comes from the x6 dimension of the given context.
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.x6);
        imageOptions = ImageLoader.getInstance().options()
                .transform(new RoundCornerOptions(context, radius));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BookBean book = getItem(position);
        // Binding is skipped for a null item or for a holder of another type.
        if (book == null) return;

        DownloadFinishedViewHolder h = null;
        if (holder instanceof DownloadFinishedViewHolder) {
            h = (DownloadFinishedViewHolder) holder;
        }
        if (h == null) return;
        h.nameText.setText(book.mName);
        ImageLoader.with(fragment)
                .load(book.mImgUrl)
                .apply(imageOptions)
                .into(h.coverImage);

        if (SkinManager.getInstance().isNightMode()) {
            // The delete icon is an icon-font text view, so it takes the same text color as the
            // name.
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), h.nameText, h.deleteIcon);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), h.nameText, h.deleteIcon);
        }
        // The click handler is replaced on each bind and captures the book bound now, so a
        // recycled row reports its current book's id.
        h.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookDelete(book.mBookId);
            }
        });
    }

    @Override
    public BookBean getItem(int position) {
        if (books == null) return null;
        return books.get(position);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater cacheInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.downloadfinish_item, parent, false);
        return new DownloadFinishedViewHolder(layoutView);
    }

    /**
     * Kept by reference; a null list shows as empty.
     */
    public void setBooks(List<BookBean> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public static class DownloadFinishedViewHolder extends BaseViewHolder {
        private TextView nameText;
        private IconFontTextView deleteIcon;
        private ImageView coverImage;

        public DownloadFinishedViewHolder(View itemView) {
            super(itemView);
            deleteIcon = itemView.findViewById(R.id.delete_book);
            coverImage = itemView.findViewById(R.id.img_cover);
            nameText = itemView.findViewById(R.id.text_name);
        }
    }

    public interface OnBookDeleteListener {
        void onBookDelete(long bookId);
    }
}
