/*
 * Feeds a recycler list of relaxation sound scenes, each row showing a cover image, a title and a
 * detail line. setSceneList supplies the data and triggers a full rebind through onBindViewHolder
 * into RelaxSceneViewHolder.bind. setSelected only recolours existing rows through a
 * partial-update payload. One shared selected flag sets the text colours of every row, and the
 * device orientation chooses the item layout, the placeholder image and the cover URL.
 */
package app.relax;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.zenrevik.base.bean.quku.SoundSceneInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;
import span.IconSpan;
import span.AlignedIconSpan;
import app.delegate.ModuleFacade;
import skinview.SkinViewHelper;
import imageloader.ImageLoader;
import app.skin.SkinManager;

import java.util.List;

public class RelaxSceneAdapter extends BaseListAdapter {
    /**
     * Image options built on the first setSceneList call and shared by all rows; null until then.
     */
    private KwRequestOptions requestOptions;
    private List<SoundSceneInfo> sceneList;
    /**
     * One flag for the whole list, not per row: it switches every title and detail between the
     * deep and shallow colours.
     */
    private boolean selected;

    @Override
    public SoundSceneInfo getItem(int position) {
        // Null for an empty or unset list; a position beyond a non-empty list still goes to
        // List.get.
        if (getItemCount() == 0) {
            return null;
        }
        return sceneList.get(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position);
        RelaxSceneViewHolder viewHolder = (RelaxSceneViewHolder) holder;
        // No payload means a full bind; a payload containing 0, as sent by setSelected, only
        // reapplies the colours and leaves text and images untouched.
        if (payloads.isEmpty()) {
            viewHolder.bind(sceneList.get(position), requestOptions, selected);
        } else {
            if (payloads.contains(0)) {
                viewHolder.applyTheme(selected);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (sceneList != null) {
            return sceneList.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if(DeviceUtils.isVertical()){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_relax_list_vertical, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_relax_list, parent, false);
        }
        return new RelaxSceneViewHolder(itemView);
    }

    /**
     * 设置音频模型列表
     */
    public void setSceneList(List<SoundSceneInfo> list) {
        // The options are created only once, so later calls keep the first placeholder choice.
        if (requestOptions == null) {
            int defaultWallpaper = R.drawable.relax_placeholder;
            if(DeviceUtils.isVertical()){
                defaultWallpaper = R.drawable.vertical_relax_placeholder;
            }

            requestOptions = ImageLoader.newOptions(1)
                    .placeholder(defaultWallpaper)
                    .error(defaultWallpaper);
        }
        sceneList = list;
        notifyDataSetChanged();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Payload 0 makes onBindViewHolder refresh only the colours, so covers are not reloaded.
        notifyItemRangeChanged(0, getItemCount(), 0);
    }

    public static class RelaxSceneViewHolder extends BaseViewHolder {
        public ImageView coverView, freeLabel;
        public TextView titleView, detailView;

        public RelaxSceneViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.relax_list_item_img);
            freeLabel = (ImageView) view.findViewById(R.id.relax_free_label);
            titleView = (TextView) view.findViewById(R.id.relax_list_item_title);
            detailView = (TextView) view.findViewById(R.id.relax_list_item_detail);
        }

        public void bind(SoundSceneInfo sceneInfo, KwRequestOptions options, boolean selected) {
            if (sceneInfo == null) {
                return;
            }

            // A layout that has the free label view shows or hides it; a layout without one marks
            // free scenes inline in the title instead.
            if (freeLabel != null) {
                if (sceneInfo.isFree()) {
                    SkinViewHelper.show(freeLabel);
                } else {
                    SkinViewHelper.hide(freeLabel);
                }
                titleView.setText(sceneInfo.getTitle());
                detailView.setText(sceneInfo.getDetail());
            } else {
                detailView.setText(sceneInfo.getDetail());
                String title;
                if (sceneInfo.isFree()) {
                    title = "[icon] " + sceneInfo.getTitle();
                    SpannableString spannableString = new SpannableString(title);

                    Drawable drawable = itemView.getResources().getDrawable(R.drawable.relax_if_free_1);
                    int drawableHeight = drawable.getIntrinsicHeight();
                    int drawableWidth = drawable.getIntrinsicWidth();
                    int imgHeight =
                            itemView.getResources().getDimensionPixelOffset(R.dimen.tv_name_size);

                    // The icon is scaled to the title text height, keeping its aspect ratio: a
                    // 40x20 drawable drawn 30 px high becomes 60 px wide. A zero intrinsic height
                    // keeps the raw width, which avoids dividing by zero.
                    int imgWidth = drawableHeight == 0 ? drawableWidth :
                            (drawableWidth * imgHeight / drawableHeight);
                    drawable.setBounds(0, 0, imgWidth, imgHeight);
                    // 用图标替换标题前的 "[icon]" 占位文字
                    if (ModuleFacade.impl.isIconSpanPreferred()) {
                        // Both span classes cover the same first six characters; the module
                        // facade's preference picks which one draws the icon.
                        spannableString.setSpan(new IconSpan(drawable), 0, 6,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new AlignedIconSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 6,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    titleView.setText(spannableString);
                } else {
                    titleView.setText(sceneInfo.getTitle());
                }
            }

            String url = "";
            // Portrait devices use the vertical cover image, to match the vertical layout and
            // placeholder.
            if(DeviceUtils.isVertical()){
                url = sceneInfo.getVerticalImageUrl();
            }else{
                url = sceneInfo.getImageUrl();
            }

            ImageLoader.with(coverView.getContext())
                    .load(url)
                    .apply(options)
                    .into(coverView);

            // Colours are applied after every full bind, so a recycled row never keeps the
            // previous selection state.
            applyTheme(selected);
        }

        /**
         * Title and detail each have their own deep/shallow colour pair, taken from the current
         * skin.
         */
        void applyTheme(boolean selected) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    selected ? R.color.deep_text : R.color.shallow_text), titleView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    selected ? R.color.deep_text_c1 : R.color.shallow_text_c1), detailView);
        }
    }
}
