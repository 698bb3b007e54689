/*
 * Single-row header adapter that inflates a configurable layout and loads a day or night drawable
 * into its head image. The two-argument constructor uses R.layout.header_zhenxuan. The
 * three-argument one accepts another layout, which may have no img_head, so binding skips the
 * image load when the holder found none.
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

public class ZhenxuanHeaderAdapter extends BaseListAdapter {
    private int dayResId;
    private int nightResId;
    private int layoutId;

    public ZhenxuanHeaderAdapter(int dayResId,int nightResId){
        this(dayResId,nightResId,R.layout.header_zhenxuan);
    }
    public ZhenxuanHeaderAdapter(int dayResId,int nightResId,int layoutId) {
        this.nightResId = nightResId;
        this.dayResId = dayResId;
        this.layoutId = layoutId;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        KwRequestOptions requestOptions = new KwRequestOptions();
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        ImageView headImage =viewHolder.headImage;
        // findViewById gives null when the inflated layout has no img_head, and then nothing is
        // loaded.
        if (headImage != null){
            // Sized from the view's measured width and height, which are 0 before the first layout
            // pass.
            requestOptions.encodeFormat(KwRequestOptions.CompressFormat.PNG).encodeQuality(80).setEnabled(true).applyDefault().resize(headImage.getWidth(), headImage.getHeight()).sizeMultiplier(1f).decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
            ImageLoader
                    .with(KwApp.getInstance())
                    .load(SkinManager.getInstance().isNightMode() ? nightResId : dayResId)
                    .apply(requestOptions)
                    .into(headImage);
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemCount() {
        // Exactly one header row, with no backing data.
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(layoutId, viewGroup, false);
        return new HeaderViewHolder(view);
    }


    public static class HeaderViewHolder extends BaseViewHolder {
        ImageView headImage;
        ImageView detailImage;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.img_head);
            detailImage = itemView.findViewById(R.id.img_detail);
        }

    }
}
