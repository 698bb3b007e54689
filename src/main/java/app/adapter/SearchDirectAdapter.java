/*
 * Shows direct search hits, namely artist, playlist, album and MV entries, each with a rounded
 * cover and type-specific text. getItemViewType maps the direct type to a view type: artist 0,
 * album 2, mv 3, anything else 1. onCreateViewHolder inflates the matching layout and falls back
 * to the songlist layout. setItems drops MV entries when the MV feature switch is off, and setDark
 * changes theme colors; both refresh the whole adapter. The dark flag starts from the skin
 * manager's night mode when the adapter is created.
 */
package app.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.quku.SearchDirectInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import feature.FeatureSwitch;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchDirectAdapter extends BaseListAdapter {
    private static final String TAG = "f1";

    private KwRequestOptions requestOptions;

    private List<SearchDirectInfo> items = new ArrayList<>();
    /**
     * Captured once at construction; later changes come only through setDark.
     */
    private boolean dark = SkinManager.getInstance().isNightMode();

    public SearchDirectAdapter(Fragment fragment) {
        super(fragment);
        // requireContext needs the fragment to be attached when the adapter is constructed.
        Resources resources = fragment.requireContext().getResources();
        int radius = resources.getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.newOptions().centerCrop().transform(new RoundCornerOptions(fragment.requireContext(), radius));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DirectViewHolder viewHolder = (DirectViewHolder) holder;
        SearchDirectInfo item = getItem(position);
        if (item == null) {
            return;
        }
        // Logs position, type and name for every bind.
        Logger.log(TAG, StringUtils.format(" onBindViewHolder pos:%s DirectType:%s DirectName:%s", position, item.getDirectType(), item.getDirectName()));

        ImageLoader.withFragment(fragment).load(item.getImageUrl())
                .apply(requestOptions)
                .into(viewHolder.cover);

        // Switching on a String throws a NullPointerException for a null direct type, here and in
        // getItemViewType.
        switch (item.getDirectType()) {
            // For these types both title and name get theme colors, but only name receives text
            // here.
            case "playlist":
            case "album":
            case "mv":
                if (dark) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.title);
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), viewHolder.name);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.title);
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), viewHolder.name);
                }
                ViewUtils.setText(item.getName(), viewHolder.name);
                break;

            // Builds the count line from non-zero counts only, each with trailing spaces. Songs
            // 12, albums 0, MVs 3 give "歌曲:12  MV:3 ".
            case "artist":
                String artistCountText = "";
                if (item.getSongCount() > 0) {
                    artistCountText += StringUtils.format("歌曲:%s  ", item.getSongCount());
                }
                if (item.getAlbumCount() > 0) {
                    artistCountText += StringUtils.format("专辑:%s  ", item.getAlbumCount());
                }
                if (item.getMvCount() > 0) {
                    artistCountText += StringUtils.format("MV:%s ", item.getMvCount());
                }

                // The artist's name is prefixed with the "歌手：" label.
                ViewUtils.setText(StringUtils.format("歌手：%s", item.getName()), viewHolder.name);
                ViewUtils.setText(artistCountText, viewHolder.count);
                if (dark) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.name);
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), viewHolder.count);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.name);
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), viewHolder.count);
                }
                break;

            // Unknown types get only the cover, with no text or colors set.
            default:
                break;
        }
    }

    @Override
    public SearchDirectInfo getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Each branch inflates from the application instance rather than from the parent's
            // context.
            LayoutInflater mInflater = LayoutInflater.from(KwApp.getInstance());
            View view = mInflater.inflate(R.layout.item_search_direct_artist, parent, false);
            return new DirectViewHolder(view);
        } else if (viewType == 1) {
            LayoutInflater mInflater = LayoutInflater.from(KwApp.getInstance());
            View view = mInflater.inflate(R.layout.item_search_direct_songlist, parent, false);
            return new DirectViewHolder(view);
        } else if (viewType == 2) {
            LayoutInflater mInflater = LayoutInflater.from(KwApp.getInstance());
            View view = mInflater.inflate(R.layout.item_search_direct_album, parent, false);
            return new DirectViewHolder(view);
        } else if (viewType == 3) {
            LayoutInflater mInflater = LayoutInflater.from(KwApp.getInstance());
            View view = mInflater.inflate(R.layout.item_search_direct_mv, parent, false);
            return new DirectViewHolder(view);
        } else {
            LayoutInflater mInflater = LayoutInflater.from(KwApp.getInstance());
            View view = mInflater.inflate(R.layout.item_search_direct_songlist, parent, false);
            return new DirectViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, like an unknown type, falls through to view type 1.
        if (getItem(position) != null) {
            switch (getItem(position).getDirectType()) {
                case "artist":
                    return 0;
                case "album":
                    return 2;
                case "mv":
                    return 3;
                default:
                    break;
            }
        }
        // Playlist and any unlisted type use the songlist layout.
        return 1;
    }

    public void setItems(List<SearchDirectInfo> newList) {
        items.clear();
        // With MV off, [artist, mv, album] becomes [artist, album].
        if (!FeatureSwitch.isMvEnabled()) {
            for (int i = 0; i < newList.size(); i++) {
                SearchDirectInfo searchDirectInfo = newList.get(i);
                if (!"mv".equals(searchDirectInfo.getDirectType())) {
                    items.add(searchDirectInfo);
                }
            }
        } else {
            // Copied into the adapter's own list; the caller's list is not kept.
            items.addAll(newList);
        }
        notifyDataSetChanged();
    }

    public void setDark(boolean dark) {
        this.dark = dark;
        notifyDataSetChanged();
    }

    public static class DirectViewHolder extends BaseViewHolder {

        private TextView name;
        private TextView title;
        private TextView count;

        private ImageView cover;

        public DirectViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_name);
            title = itemView.findViewById(R.id.text_title);
            count = itemView.findViewById(R.id.text_num);
            cover = itemView.findViewById(R.id.img_cover);
        }

    }
}
