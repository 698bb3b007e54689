/*
 * Shows song-list entries as a rounded cover image with its name beneath. The constructor builds
 * one rounded-corner image option from a dimension resource. onCreateViewHolder picks a layout by
 * screen orientation and, once setCoverSize has supplied nonzero sizes, forces the cover and name
 * widths. onBindViewHolder colours the title by night mode, sets text and accessibility
 * description, and loads the cover. Cover sizing happens only when a view is created, not when it
 * is bound.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter3 extends BaseListAdapter {
    /**
     * setSongLists replaces this reference rather than copying it, so the caller's list becomes
     * the adapter's data. It starts empty so getItemCount is 0 before any data arrives.
     */
    private List<SongListInfo> songLists = new ArrayList<>();
    /**
     * Zero means keep the layout's own size; onCreateViewHolder resizes only when both width and
     * height are nonzero.
     */
    private int coverHeight;
    private int coverWidth;
    private KwRequestOptions requestOptions;
    private int coverRadius;

    public AlbumAdapter3(Fragment fragment) {
        super(fragment);
        coverRadius = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // Built once and reused for every bind, so each cover is clipped with the same corner
        // radius in pixels.
        requestOptions = ImageLoader.getInstance().getDefaultOptions().transform(new RoundCornerOptions(fragment.getContext(), coverRadius));

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AlbumHolder AlbumHolder = (AlbumHolder) holder;
        SongListInfo songListInfo = getItem(position);
        // The skin is read on every bind, so a night-mode change shows on the next rebind.
        boolean darkMode = SkinManager.getInstance().isNightMode();
        if (darkMode) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), AlbumHolder.titleText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), AlbumHolder.titleText);
        }
        AlbumHolder.titleText.setText(songListInfo.getName());
        // The song-list name doubles as the accessibility description of the whole row.
        ContentDescUtils.setContentDescription(AlbumHolder.itemView, songListInfo.getName());
        ContentDescUtils.log("SearchSongListAdapter", songListInfo.getName());
        String imageUrl = songListInfo.getImageUrl();
        // The shared requestOptions gives each loaded cover its rounded corners.
        ImageLoader.with(fragment)
                .load(imageUrl)
                .apply(requestOptions)
                .into(AlbumHolder.coverImage);
    }

    @Override
    public SongListInfo getItem(int position) {
        // Positions come from getItemCount, so they stay within 0 to size-1.
        return songLists.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int key;
        // The vertical layout is used on vertical devices; both layouts must contain img_cover and
        // text_name.
        if (DeviceUtils.isVertical()) {
            key = R.layout.item_album_vertical;
        } else {
            key = R.layout.item_album;
        }
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(key, parent, false);
        //根据宽度调整布局
        if (coverWidth != 0 && coverHeight != 0) {
            // Padding is cleared only inside the sizing branch, so it is left alone while no cover
            // size has been set.
            if (ModuleFacade.impl.shouldClearPadding()) {
                view.setPadding(0, 0, 0, 0);
            }
            //设置专辑图片的宽高
            View coverView = view.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams lp1 = coverView.getLayoutParams();
            // A view without layout params keeps its inflated size instead of failing.
            if (lp1 != null) {
                lp1.width = coverWidth;
                lp1.height = coverHeight;
                coverView.setLayoutParams(lp1);
            }

            //专辑名字的宽度设置为专辑图片宽度
            View nameView = view.findViewById(R.id.text_name);
            //专辑名字的宽度
            ViewGroup.LayoutParams lp2 = nameView.getLayoutParams();
            if (lp2 != null) {
                // The name is as wide as the cover, so a long name wraps or is cut under the image
                // rather than spreading beyond it.
                lp2.width = coverWidth;
                nameView.setLayoutParams(lp2);
            }

        }
        return new AlbumHolder(view);
    }

    @Override
    public int getItemCount() {
        return songLists.size();
    }

    public void setSongLists(List<SongListInfo> songLists) {
        // The list is shared rather than copied, and the full refresh is needed because the item
        // count can change arbitrarily.
        this.songLists = songLists;
        notifyDataSetChanged();
    }

    public void setCoverSize(int width, int height) {
        this.coverWidth = width;
        this.coverHeight = height;
        // Rows already bound are redrawn, but the new size only reaches views that
        // onCreateViewHolder inflates afterwards.
        notifyDataSetChanged();
    }

    /**
     * Resolves the title and cover views once per inflated row, so binding only sets their
     * content.
     */
    public static class AlbumHolder extends BaseListAdapter.BaseViewHolder {
        private TextView titleText;
		private ImageView coverImage;

		public AlbumHolder(@NonNull View itemView) {
			super(itemView);
            titleText = itemView.findViewById(R.id.text_name);
            coverImage = itemView.findViewById(R.id.img_cover);
        }
    }


}
