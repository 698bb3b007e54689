/*
 * Backs a list of vinyl albums whose rows show a cover loaded through ImageLoader and a name that
 * carries an inline icon for free albums. Data arrives through replaceData or appendData, cover
 * sizing through setCoverSize and text color through setDeepText. Full binds may be taken over by
 * the ModuleFacade registry, while payload 0 refreshes only the name color.
 */
package app.vinyl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import logging.Logger;
import app.skin.SkinManager;
import app.span.AlignedImageSpan;
import app.span.CenteredImageSpan;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class VinylListAdapter extends BaseListAdapter {

    private final boolean vinylVersion;

    /**
     * Field initializers such as items and deepText run after super(fragment) and before this
     * body. With no active MainActivity the inset and background size fall back to fixed pixel
     * values; otherwise the inset is the background dimension minus the cover dimension.
     * baseCoverInset keeps this unscaled inset for setCoverSize.
     */
    public VinylListAdapter(Fragment fragment, boolean vinylVersion) {
        super(fragment);

        this.vinylVersion = vinylVersion;

        this.coverOptions = ImageLoader.newOptions().
                placeholderRes(R.drawable.lyric_cover_loading_circle).       // 加载中的图
                errorRes(R.drawable.lyric_cover_loading_circle).       // 加载错误时的图
                build();
        Activity activity = MainActivity.getActiveInstance();
        if (activity == null) {
            coverInset = 75;
            bgSize = 200;
        } else {
            coverInset = activity.getResources().getDimensionPixelSize(R.dimen.item_vinyl_album_bg) -
                    activity.getResources().getDimensionPixelSize(R.dimen.item_vinyl_album_cover);
            bgSize = activity.getResources().getDimensionPixelSize(R.dimen.item_vinyl_album_bg);
        }
        baseCoverInset = coverInset;
    }

    private List<VinylAlbumInfo> items = new ArrayList<>();

    /**
     * Zero until setCoverSize gets positive values; while either is zero, onCreateViewHolder keeps
     * the layout's own sizes.
     */
    private int coverWidth;
    private int coverHeight;
    private int coverInset;
    private int baseCoverInset;

    private KwRequestOptions coverOptions;
    private final int bgSize;

    /**
     * Read once from the skin's night mode when the adapter is built; afterwards only setDeepText
     * changes it.
     */
    private boolean deepText = SkinManager.getInstance().isNightMode();

    @Override
    public VinylAlbumInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, i, payloads);
        VinylViewHolder viewHolder = (VinylViewHolder) holder;

        // With no payloads the registry gets the first chance to bind, and the default bind runs
        // only when dispatchBind returns false. Payloads without 0 change nothing beyond the base
        // class bind.
        if (payloads.isEmpty()) {
            if (!ModuleFacade.impl.getRegistry().dispatchBind(this, holder, i)) {
                viewHolder.bind(getItem(i), deepText);
            }
        } else if (payloads.contains(0)) {
            // payload 0 only refreshes the text color
            viewHolder.updateTextColor(deepText);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        int layoutId = vinylVersion ? R.layout.item_vinyl_ver : R.layout.item_vinyl;
        View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(layoutId, parent, false);

        // The outer cover layout takes the full size and the image is shrunk by coverInset on both
        // axes, leaving room for the larger background around it.
        if (coverWidth != 0 && coverHeight != 0) {
            View coverLayout = itemView.findViewById(R.id.layout_cover);
            ViewGroup.LayoutParams lp1 = coverLayout.getLayoutParams();
            if (lp1 != null) {
                lp1.width = coverWidth;
                lp1.height = coverHeight;
                coverLayout.setLayoutParams(lp1);
            }
            View cover = itemView.findViewById(R.id.iv_item_cover);
            ViewGroup.LayoutParams lp2 = cover.getLayoutParams();
            if (lp2 != null) {
                lp2.width = coverWidth - coverInset;
                lp2.height = coverHeight - coverInset;
                cover.setLayoutParams(lp2);
            }
        }
        return new VinylViewHolder(itemView, coverOptions);
    }

    public class VinylViewHolder extends BaseViewHolder {
        public TextView nameText;
        public ImageView coverImage;
        private ImageView play1Icon;
        private ImageView play2Icon;
        private ImageView recomLabel;
        private View coverLayout;
        private KwRequestOptions requestOptions;

        public VinylViewHolder(View itemView, KwRequestOptions requestOptions) {
            super(itemView);
            coverLayout = (ViewGroup) itemView.findViewById(R.id.layout_cover);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            play1Icon = (ImageView) itemView.findViewById(R.id.iv_play1);
            play2Icon = (ImageView) itemView.findViewById(R.id.iv_play2);
            recomLabel = (ImageView) itemView.findViewById(R.id.iv_recom_songlist_lable);
            this.requestOptions = requestOptions;
        }

        /**
         * Loads the cover through the owning adapter's fragment with the options given at
         * creation, then sets the name and content description and reapplies the color, so a full
         * bind keeps the color in step with deepText.
         */
        public void bind(VinylAlbumInfo albumInfo, boolean deepText) {
            ImageView coverImageView = coverImage;
            String path = albumInfo.getImageUrl();
            ImageLoader.withFragment(VinylListAdapter.this.fragment)
                    .load(path)
                    .apply(requestOptions)
                    .into(coverImageView);

            String name = albumInfo.getName();
            if (albumInfo.isFree()) {
                String prefix = "[icon] ";
                SpannableString ss = new SpannableString(prefix + name);
                Drawable drawable = itemView.getResources().getDrawable(R.drawable.relax_if_free_1);
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // The icon is two thirds of the text size high and keeps the drawable's aspect
                // ratio: a 40×20 drawable with 30 px text gives h = 20 and w = 40 × 20 / 20 = 40.
                // Zero intrinsic height keeps the drawable's own width instead of dividing by
                // zero.
                int h = itemView.getResources().getDimensionPixelOffset(R.dimen.tv_name_size) * 2 / 3;
                int w = intrinsicHeight != 0 ?
                        drawable.getIntrinsicWidth() * h / intrinsicHeight :
                        drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, w, h);
                Object imageSpan;
                // When isSuperSound is true the icon is centered vertically; otherwise it sits on
                // the text baseline.
                if (ModuleFacade.impl.isSuperSound()) {
                    imageSpan = new CenteredImageSpan(drawable);
                } else {
                    imageSpan = new AlignedImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                }
                // the icon is drawn over the "[icon]" placeholder text
                ss.setSpan(imageSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                nameText.setText(ss);
            } else {
                nameText.setText(name);
            }

            ContentDescUtils.setDescription(itemView, name);
            ContentDescUtils.logDescription("VinylListAdapter", name);

            updateTextColor(deepText);

        }

        public void updateTextColor(boolean deepText) {
            if (deepText) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), nameText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), nameText);
            }
        }
    }

    public void replaceData(List<VinylAlbumInfo> data) {
        this.items.clear();
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    public void appendData(List<VinylAlbumInfo> data) {
        Logger.info("VinylListAdapter", "setData " + data.size());
        // Read before adding so the notified range starts at the old end: with 20 rows and 10 new
        // albums, rows 20 to 29 are reported as inserted.
        int start = getItemCount();
        this.items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /**
     * Non-positive sizes are ignored. The inset scales with width over bgSize: width 300, bgSize
     * 200 and baseCoverInset 75 give 112.5, truncated to 112, so the image is 188 px inside 300.
     * Only holders created after this call get the new sizes, since binding never sets layout
     * params.
     */
    public void setCoverSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.coverWidth = width;
            this.coverHeight = height;
            this.coverInset = (int) ((width * 1.0f / bgSize) * baseCoverInset);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies every row with payload 0 so onBindViewHolder only recolors names instead of
     * reloading covers.
     */
    public void setDeepText(boolean deepText) {
        this.deepText = deepText;
        notifyItemRangeChanged(0, items.size(), 0);
    }
}
