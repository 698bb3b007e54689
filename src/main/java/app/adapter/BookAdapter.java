/*
 * Shows book covers with their titles. setData swaps in the caller's list, and setItemSize can fix
 * every cover's width and height when new rows are created. Each bind sets the title, its
 * day/night color and accessibility text, then loads the cover with shared rounded-corner options.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import app.skin.SkinManager;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends BaseListAdapter {
    /**
     * setData replaces this field with the caller's list object rather than copying it.
     */
    private List<BookBean> books = new ArrayList<>();
    private KwRequestOptions requestOptions;
    private int itemWidth;
    private int itemHeight;

    public BookAdapter(Fragment fragment) {
        super(fragment);
        int coverRadius = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);

        // Unlike the billboard adapters, no center crop is applied. Only the corners are rounded,
        // by the songlist_cover_radius dimension.
        requestOptions = ImageLoader.defaultOptions().placeholder().transform(new RoundCornerOptions(fragment.requireContext(), coverRadius));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        BookViewHolder viewHolder = (BookViewHolder) holder;
        BookBean item = getItem(position);

        // The color is reapplied on every bind so a recycled row matches the current night or day
        // mode.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.nameText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.nameText);
        }

        viewHolder.nameText.setText(item.mName);
        ContentDescUtils.setContentDescription(viewHolder.itemView, item.mName);
        // Logs the description under the tag BookInfoAdapter.
        ContentDescUtils.logDescription("BookInfoAdapter", item.mName);
        String cover = item.mImgUrl;
        ImageLoader.with(fragment)
                .load(cover)
                .apply(requestOptions)
                .into(viewHolder.coverImage);
    }

    public static class BookViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView nameText;
        private ImageView coverImage;
        public BookViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.text_name);
            coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
        }
    }

    @Override
    public BookBean getItem(int position) {
        return books.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(KwApp.getInstance())
                .inflate(R.layout.item_album, parent, false);

        // Both sizes must be nonzero for the cover to be resized. For example, setItemSize(150,
        // 150) makes every later cover 150×150, while leaving either value at 0 keeps the layout's
        // own size.
        if (itemWidth != 0 && itemHeight != 0) {
            View coverView = itemView.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // If the cover has no layout params, its inflated size is left alone.
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                coverView.setLayoutParams(layoutParams);
            }
        }

        return new BookViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public void setData(List<BookBean> ones) {
        // The caller's list becomes the adapter's data directly, so later edits to it appear on
        // the next refresh.
        books = ones;
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // Only holders created after this call get the new cover size, because sizing is done in
        // onCreateViewHolder.
        notifyDataSetChanged();
    }
}
