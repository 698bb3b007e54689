/*
 * Single-row adapter that shows the header badge row and switches its head image and label colour
 * between a deep and a shallow style. setDeepMode stores the flag and requests a rebind.
 * onBindViewHolder passes the shared request options and the flag to the holder, which loads the
 * matching drawable and recolours the three badge labels. Whether the vinyl badge is shown depends
 * on a config value read once when the holder class loads.
 */
package app.ui.zhenxuan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import baseadapter.BaseListAdapter;
import config.AppConfig;
import imageloader.ImageLoader;
import app.skin.SkinManager;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.List;

public class HeaderAdapter extends BaseListAdapter {
    private boolean deepMode;
    /**
     * Built once per adapter and reused by every bind.
     */
    private final KwRequestOptions requestOptions = new KwRequestOptions().encodeFormat(KwRequestOptions.CompressFormat.PNG).encodeQuality(80).applyDefault().decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);


    /**
     * The payload list is ignored. Each bind goes through the two-argument super call and then
     * reloads the image and colours.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i, @NonNull List<Object> list) {
        super.onBindViewHolder(holder, i);
        QualityBadgeViewHolder viewHolder = (QualityBadgeViewHolder) holder;
        viewHolder.bind(requestOptions, deepMode);
    }

    @Override
    public Object getItem(int position) {
        // There is no backing data. The single row depends only on deepMode.
        return null;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the application instance from KwApp rather than the parent view's context.
        return new QualityBadgeViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.layout_zhenxuan_header, viewGroup, false));
    }

    public void setDeepMode(boolean deepMode) {
        this.deepMode = deepMode;
        notifyDataSetChanged();
    }

    public static class QualityBadgeViewHolder extends BaseViewHolder {
        ImageView headImage;
        private final View vinylLayout;
        private final TextView vinylName;
        private final View fiveOneLayout;
        private final TextView fiveOneName;
        private final View hiresLayout;
        private final TextView hiresName;
        /**
         * Static and final, so the config is read once when the class initialises, and later
         * config changes do not affect new holders.
         */
        private static final boolean vinylEnabled = AppConfig.INSTANCE.isVinylEnabled();
        public QualityBadgeViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.img_head);
            vinylLayout = itemView.findViewById(R.id.ll_vinyl);
            vinylName = itemView.findViewById(R.id.tv_vinyl_name);
            fiveOneLayout = itemView.findViewById(R.id.ll_fiveone);
            fiveOneName = itemView.findViewById(R.id.tv_fiveone_name);
            hiresLayout = itemView.findViewById(R.id.ll_hires);
            hiresName = itemView.findViewById(R.id.tv_hires_name);
            // This code only turns badges visible. When vinyl is disabled, its layout keeps
            // whatever visibility the layout file gives it.
            if (vinylEnabled) {
                vinylLayout.setVisibility(View.VISIBLE);
            }
            fiveOneLayout.setVisibility(View.VISIBLE);
            hiresLayout.setVisibility(View.VISIBLE);
        }

        public void bind(KwRequestOptions requestOptions, boolean deepMode) {
            // Uses the layout params size. This is MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead
            // of pixels if the layout declares one of those.
            requestOptions.resize(headImage.getLayoutParams().width, headImage.getLayoutParams().height);
            ImageLoader
                    .with(KwApp.getInstance())
                    .load(deepMode?R.drawable.icon_zhenxuan_head_left_deep:R.drawable.icon_zhenxuan_head_left)
                    .apply(requestOptions)
                    .into(headImage);

            // All three labels get the same skin colour, the c2 colour of the deep or shallow set.
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    deepMode ? R.color.deep_text_c2 : R.color.shallow_text_c2
            ), vinylName, fiveOneName, hiresName);
        }
    }
}
