/*
 * Shows a list of BookBean entries as artist cards, each with a rounded, center-cropped cover
 * image and a name tinted for the current skin mode. Callers supply rows through setData and may
 * call setItemSize to override card and cover dimensions; both trigger a full refresh. The image
 * request options are built once in the constructor and reused by every bind. onBindViewHolder
 * reads rows only through getItem, so the list passed to setData is the single data source.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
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

public class ArtistAdapter extends BaseListAdapter {

    private static final String TAG = "h";
    /**
     * Starts empty so getItemCount returns 0 before setData. setData later replaces this reference
     * with the caller's list rather than copying it.
     */
    private List<BookBean> items = new ArrayList<>();
    private KwRequestOptions requestOptions;
    /**
     * Zero means unset: onCreateViewHolder resizes only when both are non-zero, otherwise the
     * sizes from the layout stay.
     */
    private int itemHeight, itemWidth;

    public ArtistAdapter(Fragment fragment) {
        super(fragment);
        // Corner radius in pixels from the x12 dimension, combined with center crop into one
        // options object shared by all covers.
        int radii = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.x12);
        requestOptions = ImageLoader.getInstance().options().centerCrop().apply(ModuleFacade.impl.getRoundedCornerTransform().withRadius(radii));
    }

    @Override
    public BookBean getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_artist, parent, false);
        //设置了尺寸时调整条目和封面大小
        if (itemWidth != 0 && itemHeight != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
            }
            // 封面的适配
            View coverView = view.findViewById(R.id.iv_item_cover);
            ViewGroup.LayoutParams layoutParams1 = coverView.getLayoutParams();
            if (null != layoutParams1) {
                layoutParams1.width = itemWidth;
                layoutParams1.height = itemHeight;
                coverView.setLayoutParams(layoutParams1);
            }
        }

        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
        final BookBean book = getItem(position);
        ImageView cover = artistViewHolder.cover;
        artistViewHolder.artist.setText(book.mName);
        ContentDescUtils.setContentDesc(artistViewHolder.itemView, book.mName);
        ContentDescUtils.log(TAG, book.mName);
        // Night mode uses the deep text color and day mode the shallow one. The color is reapplied
        // on every bind because holders are reused.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c1), artistViewHolder.artist);
        } else {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), artistViewHolder.artist);
        }
        final String url = book.mImgUrl;
        ImageLoader.with(fragment).load(url).apply(requestOptions).into(cover);
    }


    public void setData(List<BookBean> books) {
        items = books;
        Logger.debug(TAG, "setData " + books.size());
        notifyDataSetChanged();
    }

    public void setItemSize(int w, int h) {
        itemWidth = w;
        itemHeight = h;
        notifyDataSetChanged();
    }

    public static class ArtistViewHolder extends BaseViewHolder {
        private ImageView cover;
        private TextView artist;

        public ArtistViewHolder(View convertView) {
            super(convertView);
            cover = (ImageView) convertView.findViewById(R.id.iv_item_cover);
            artist = (TextView) convertView.findViewById(R.id.tv_artist);
        }
    }
}
