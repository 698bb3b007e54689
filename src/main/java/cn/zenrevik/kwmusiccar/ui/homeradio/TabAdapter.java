/*
 * Holds the items of one home section for a RecyclerView and binds each into a TabViewHolder
 * inflated from a configurable layout. The owner sets it up with chained setters before attaching
 * it, because onCreateViewHolder reads the layout, item style, tab mode and icon flag at the
 * moment each holder is made. One image request options object is built in the constructor,
 * changed by setImageTransform and configure, and passed to every new holder. Binding gives each
 * holder its item, the selectable flag and one shared click listener, and sets an accessibility
 * description from the item's title.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.kwmusiccar.KwApp;

import logging.Logger;

import baseadapter.BaseListAdapter;

import holder.TabViewHolder;

import imageloader.ImageLoader;

import imageoptions.ImageTransformation;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

class TabAdapter<T> extends BaseListAdapter {

    private final List<T> items = new ArrayList<>();
    /**
     * Limits only what getItemCount reports; items past the cap stay in the list. The default of
     * Integer.MAX_VALUE means no cap.
     */
    private int maxCount = Integer.MAX_VALUE;
    private boolean selectable = false;
    private boolean showIcon = false;
    private int itemLayoutRes;
    /**
     * Created once in the constructor and handed to every holder that onCreateViewHolder makes;
     * setImageTransform and configure change this same object.
     */
    private final KwRequestOptions requestOptions;

    private BaseListAdapter.OnItemClickListener itemClickListener;

    /**
     * Reads the adapter position from the clicked view's tag. The tag is joined to an empty
     * string, so a null tag becomes "null" and fails to parse. Any tag that is not an integer
     * leaves position at -1, and the click is dropped. For example, a tag of Integer 3 gives "3",
     * and onItemClick(this, 3) is called.
     */
    private final View.OnClickListener clickListener = v -> {
        if (itemClickListener != null) {
            int position = -1;
            try {
                position = Integer.parseInt("" + v.getTag());
            } catch (NumberFormatException ignored) {
            }
            if (position >= 0) {
                itemClickListener.onItemClick(TabAdapter.this, position);
            }
        }
    };
    private boolean tabMode;
    private int itemStyle;
    private String title;

    public TabAdapter() {
        this.requestOptions = ImageLoader.getInstance().getDefaultOptions();
    }

    /**
     * Checks the known item types in order, and the first match supplies the title. Any other type
     * gives null, which is then used as the content description.
     */
    private String getItemTitle(T item) {
        if (item instanceof VipSongListInfo) {
            return ((VipSongListInfo) item).getListName();
        }
        if (item instanceof VinylAlbumInfo) {
            return ((VinylAlbumInfo) item).getAlbumName();
        }
        if (item instanceof SongListInfo) {
            return ((SongListInfo) item).getName();
        }
        if (item instanceof RadioInfo) {
            return ((RadioInfo) item).getName();
        }
        if (item instanceof AlbumInfo) {
            return ((AlbumInfo) item).getName();
        }
        if (item instanceof HiResZone.HiResModule) {
            return ((HiResZone.HiResModule) item).getName();
        }
        if (item instanceof Music) {
            return ((Music) item).name;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final TabViewHolder tabHolder = (TabViewHolder) holder;
        T item = getItem(position);
        tabHolder.bind(item, position, selectable, clickListener);
        String text = getItemTitle(item);
        ContentDescUtils.log("TabAdapter", "[onBindViewHolder] " + text);
        ContentDescUtils.setContentDesc(tabHolder.itemView, text);
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // The row count is the smaller of the list size and the cap. For example, 10 items with
        // maxCount 4 give 4 rows, and 2 items give 2 rows.
        return Math.min(items.size(), maxCount);
    }


    @NonNull
    @Override
    public BaseListAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context and attachToRoot false, because the RecyclerView
        // attaches the item view itself.
        final TabViewHolder viewHolder = new TabViewHolder<>(
                LayoutInflater.from(KwApp.getInstance()).inflate(itemLayoutRes, parent, false),
                requestOptions, itemStyle, tabMode);
        viewHolder.setShowIcon(showIcon);
        return viewHolder;
    }

    /**
     * Appends rather than replaces, so repeated calls build up items. A null list throws from
     * ArrayList.addAll.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
        Logger.info("TabAdapter", "setBaseQukuItems " + items.size());
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // Notifies only on a real change, so calling applyTheme again with the same mode does not
        // rebind every row.
        if (this.selectable != selectable) {
            this.selectable = selectable;
            notifyDataSetChanged();
        }
    }

    public TabAdapter<T> setImageTransform(ImageTransformation transformation) {
        // Puts a circle crop and then the given transformation on the shared options.
        requestOptions.transforms(new CircleCrop(), transformation);
        return this;
    }

    public TabAdapter<T> setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public TabAdapter<T> setItemLayoutRes(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
        return this;
    }

    public TabAdapter<T> setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public TabAdapter<T> configure(TabEntity.OptionsConfigurer configurer) {
        // Does nothing when either the options or the configurer is null.
        if (requestOptions != null && configurer != null) {
            configurer.apply(requestOptions);
        }
        return this;
    }

    public void setItemClickListener(BaseListAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public TabAdapter<T> setTabMode(boolean tabMode) {
        this.tabMode = tabMode;
        return this;
    }

    public TabAdapter<T> setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
        return this;
    }

    public TabAdapter<T> setTitle(String title) {
        this.title = title;
        return this;
    }

}
