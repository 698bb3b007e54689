/*
 * Single-row adapter that shows one image, switching between a day and a night drawable according
 * to the skin's night-mode flag. onCreateViewHolder inflates the item layout and the holder finds
 * its ImageView. Each bind builds fresh request options and loads the drawable chosen at that
 * moment.
 */
package app.ui.zhenxuan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import app.skin.SkinManager;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class VerticalImageAdapter extends BaseListAdapter {

    private int dayResId;
    private final int nightResId;

    public VerticalImageAdapter(int dayResId, int nightResId) {
        this.dayResId = dayResId;
        this.nightResId = nightResId;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // New options on every bind, sized to the view's current measured size. Before the first
        // layout pass, getWidth and getHeight return 0.
        KwRequestOptions requestOptions = new KwRequestOptions();
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        ImageView mImageView =viewHolder.imageView;
        requestOptions.encodeFormat(KwRequestOptions.CompressFormat.PNG).encodeQuality(80).setEnabled(true).
                        applyDefault()
                .resize(mImageView.getWidth(), mImageView.getHeight()).sizeMultiplier(1f).decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
        ImageLoader
                .with(KwApp.getInstance())
                .load(SkinManager.getInstance().isNightMode()?nightResId:dayResId)
                .apply(requestOptions)
                .into(mImageView);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemCount() {
        // Exactly one row, with no backing data.
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.layout_zhenxuan_item_vertical, viewGroup, false);
        ImageView imageView = view.findViewById(R.id.imageview);
        return new ImageViewHolder(view);
    }


    public static class ImageViewHolder extends BaseViewHolder {
        private ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
        }
    }
}
