/*
 * Renders a menu of MineMenuItem rows, each with an icon, a name and a detail line. Items arrive
 * through setItems. onBindViewHolder chooses the icon and the detail text from the item's integer
 * type, or from its MusicList's list type when the type is 1. View holders and bindings are first
 * offered to the ModuleFacade listener registry. Holder creation falls back to inflating a default
 * layout sized from setItemSize. setItemSize and setItems always trigger a full rebind;
 * setHighlighted rebinds only when the flag actually changes.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.activity.ConfigStore;
import userinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class MineMenuAdapter extends BaseListAdapter {

    /**
     * Caches the row's child views once per holder; findViewById yields null for ids the inflated
     * layout lacks, which is why onBindViewHolder null-checks iconView before loading into it.
     */
    public static class MineMenuViewHolder extends BaseViewHolder {

        private final View contentLayout;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView detailView;
        private final View headerBgView;
        private final ImageView vipStoreView;
        private final View businessLayout;
        private final ImageView loginTypeView;
        private final ImageView vipLogoView;


        public MineMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl_content);
            iconView = itemView.findViewById(R.id.iv_item_icon);
            vipStoreView = itemView.findViewById(R.id.vip_store);
            vipLogoView = itemView.findViewById(R.id.vip_logo);
            nameView = itemView.findViewById(R.id.tv_item_name);
            detailView = itemView.findViewById(R.id.tv_item_detail);
            headerBgView = itemView.findViewById(R.id.header_bg);
            loginTypeView = itemView.findViewById(R.id.iv_login_type);
            businessLayout = itemView.findViewById(R.id.layout_business);
        }
    }

    /**
     * One menu row. The type decides how onBindViewHolder picks the icon and detail; type 1 means
     * the row stands for a MusicList, and any other type uses the text field as the name.
     */
    public static class MineMenuItem {
        private int type;
        private String text;
        private MusicList musicList;

        public static MineMenuItem ofTypeAndText(int type, String text) {
            MineMenuItem item = new MineMenuItem();
            item.setType(type);
            item.setText(text);
            return item;
        }

        /**
         * Type 1 sends binding to the MusicList branch. The text stays null until setText is
         * called, yet the favorite and recently-played list types display that text instead of the
         * list name.
         */
        public static MineMenuItem ofMusicList(MusicList musicList) {
            MineMenuItem item = new MineMenuItem();
            item.setMusicList(musicList);
            item.setType(1);
            return item;
        }

        /**
         * Type 16 binds with the given text, the default like icon and an empty detail line.
         */
        public static MineMenuItem ofText(String text) {
            MineMenuItem item = new MineMenuItem();
            item.setText(text);
            item.setType(16);
            return item;
        }

        public MusicList getMusicList() {
            return musicList;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public void setMusicList(MusicList musicList) {
            this.musicList = musicList;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Replaced by reference in setItems; getItems hands out this same list, so outside changes
     * show up only after a notify.
     */
    private List<MineMenuItem> items = new ArrayList<>();
    /**
     * Only tested for zero; the custom sizing in onCreateViewHolder needs both itemWidth and
     * itemHeight non-zero, but only the width sets any size.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * Picks the deep or shallow text color for the name and detail of every row.
     */
    private boolean highlighted;
    private boolean compact;
    private int iconSize;

    public MineMenuAdapter(Fragment fragment, Context context, boolean compact) {
        super(fragment);
        this.compact = compact;
        // In compact mode the icon size comes from a different dimension resource.
        iconSize = context.getResources().getDimensionPixelOffset(compact ? R.dimen.x113 : R.dimen.mine_item_icon_size);
        // Decoding in RGB_565 with PNG compression; this one options object is reused for every
        // icon load.
        requestOptions = ImageLoader.getInstance().format(KwRequestOptions.DecodeFormat.PREFER_RGB_565).compress(KwRequestOptions.CompressFormat.PNG);
    }

    /**
     * Field initializers run before the constructor body, so this null is replaced by the
     * constructor's assignment.
     */
    private KwRequestOptions requestOptions = null;

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MineMenuViewHolder viewHolder = (MineMenuViewHolder) holder;
        // The registry sees the holder before the adapter's own text, color and icon binding,
        // which runs after it for every position.
        ModuleFacade.impl.getListenerRegistry().bindViewHolder(this, viewHolder, position);
        MineMenuItem item = getItem(position);
        int type = item.getType();
        // Means "turned off". It survives only for types 11 and 24 when their config flag is off;
        // every other branch clears it to an empty string.
        String detail = "已关闭";
        // The like icon is the fallback; it stays for type 16, for unlisted MusicList cases that
        // override it, and for the favorite list type.
        int resId = R.drawable.my_icon_like;
        String text;
        // Type 1 rows take their name from the MusicList; every other type starts from the item's
        // own text.
        if (type != 1) {
            text = item.getText();
            switch (item.getType()) {
                case 2:
                    resId = R.drawable.my_icon_skin;
                    detail = "";
                    break;
                case 3:
                    resId = R.drawable.my_icon_sound_effect;
                    detail = "";
                    break;
                case 4:
                    resId = R.drawable.my_icon_listen_sound;
                    detail = "";
                    break;
                case 5:
                    resId = R.drawable.my_icon_login;
                    // When logged in, the login row shows the nickname, or the user name when the
                    // nickname is null or empty.
                    if (UserInfoHelper.isLoggedIn()) {
                        UserInfo userInfo = UserInfoHelper.getUserInfo();
                        String nickname = userInfo.getNickname();
                        text = TextUtils.isEmpty(nickname) ? userInfo.getUserName() : nickname;
                    }
                    detail = "";
                    break;
                case 6:
                    resId = R.drawable.my_icon_download_sound;
                    detail = "";
                    break;
                case 8:
                    resId = R.drawable.my_icon_empty_cache;
                    detail = "";
                    break;
                case 9:
                    resId = R.drawable.my_icon_about;
                    detail = "";
                    break;
                case 10:
                    resId = R.drawable.my_icon_exit;
                    detail = "";
                    break;
                case 11:
                    resId = R.drawable.my_icon_biantingbiancun;
                    // When download-while-listening is enabled the detail becomes "turned on";
                    // otherwise it keeps "turned off".
                    if (ConfigStore.isDownloadWhenListen()) {
                        detail = "已打开";
                    }
                    break;
                case 12:
                    resId = R.drawable.my_icon_download;
                    detail = "";
                    break;
                case 13:
                    resId = R.drawable.my_icon_song_list;
                    detail = "";
                    break;
                case 14:
                    resId = R.drawable.my_icon_music_bag;
                    detail = "";
                    break;
                // Types 15 and 18 share the local-music icon.
                case 15:
                case 18:
                    detail = "";
                    resId = R.drawable.my_local;
                    break;
                // Keeps the default like icon set above.
                case 16:
                    detail = "";
                    break;
                case 22:
                    resId = R.drawable.my_icon_priletra;
                    detail = "";
                    break;
                case 23:
                    resId = R.mipmap.icon_mine_relax;
                    detail = "";
                    break;
                case 24:
                    resId = R.drawable.my_icon_recommend;
                    // Shows the on/off state of recommendations the same way type 11 shows its own
                    // setting.
                    if (ConfigStore.isRecommendEnabled()) {
                        detail = "已打开";
                    }
                    break;
                case 26:
                    resId = R.drawable.my_cloud_icon;
                    detail = "";
                    break;
                case 27:
                    resId = R.drawable.my_icon_setting;
                    detail = "";
                    break;
                // Any type not listed, such as 7 or 17, gets the recently-played icon and no
                // detail.
                default:
                    detail = "";
                    resId = R.drawable.my_icon_recently_played;
                    break;
            }
        } else {
            MusicList musicList = item.getMusicList();
            // With no MusicList the row falls back to the item's text and the recently-played
            // icon.
            if (musicList != null) {
                text = musicList.getName();
                // The list name is used except for the favorite and recently-played lists, which
                // show the item's text; the local-all list gets the local icon, and the favorite
                // list keeps the like icon.
                switch (musicList.getListType()) {
                    case LIST_LOCAL_ALL:
                        resId = R.drawable.my_local;
                        break;
                    case LIST_MY_FAVORITE:
                        text = item.getText();
                        break;
                    case LIST_RECENTLY_PLAY:
                        text = item.getText();
                        resId = R.drawable.my_icon_recently_played;
                        break;
                    default:
                        resId = R.drawable.my_icon_recently_played;
                        break;
                }
            } else {
                text = item.getText();
                resId = R.drawable.my_icon_recently_played;
            }
            // MusicList rows never show a detail line.
            detail = "";
        }
        int iconResId = resId;
        String name = text;
        ViewUtils.setText(detail, viewHolder.detailView);
        ViewUtils.setText(name, viewHolder.nameView);
        ContentDescUtils.setContentDesc(viewHolder.itemView, name);
        ContentDescUtils.log("KuwoLocalAdapter", name);
        // Colors are re-read from SkinManager on each bind, so a skin change appears after a
        // rebind.
        int textColorId = highlighted ? R.color.deep_text_c1 : R.color.shallow_text_c1;
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(textColorId), viewHolder.nameView, viewHolder.detailView);
        // Clears the icon first so a recycled holder does not keep the previous row's image while
        // the new one is set.
        ViewUtils.setImage(null, viewHolder.iconView);
        if (viewHolder.iconView != null) {
            // The skin drawable is passed as the placeholder and no load source is given, so the
            // placeholder is what the icon view shows.
            ImageLoader.with(context).placeholder(SkinManager.getInstance().getDrawable(iconResId)).apply(requestOptions.override(-1).error(-1)).into(viewHolder.iconView);
        }
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException, per the List contract.
     */
    public MineMenuItem getItem(int position) {
        return this.items.get(position);
    }

    public List<MineMenuItem> getItems() {
        return this.items;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A non-null holder from the registry is returned as is and skips the size adjustments
        // below.
        BaseViewHolder holder = ModuleFacade.impl.getListenerRegistry().createViewHolder(this, parent, viewType);
        if (holder != null) {
            return holder;
        }
        // Inflated against the parent without attaching it, since RecyclerView adds the view
        // itself.
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_kuwo_local, parent, false);
        holder = new MineMenuViewHolder(view);
        // -2 is LayoutParams.WRAP_CONTENT: the row and its content get a fixed width and wrap
        // their height. The icon becomes a square of three fifths of the width; for example,
        // itemWidth 200 gives 200 * 3 / 5 = 120, so the icon is 120 by 120.
        if (!(this.itemWidth == 0 || this.itemHeight == 0)) {
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = this.itemWidth;
                layoutParams.height = -2;
                view.setLayoutParams(layoutParams);
            }
            layoutParams = ((MineMenuViewHolder) holder).contentLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = this.itemWidth;
                layoutParams.height = -2;
                ((MineMenuViewHolder) holder).contentLayout.setLayoutParams(layoutParams);
            }
            View iconView = ((MineMenuViewHolder) holder).iconView;
            if (iconView != null) {
                // Padding is removed so the square icon fills its computed box.
                iconView.setPadding(0, 0, 0, 0);
                layoutParams = iconView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = (int) (((float) this.itemWidth) * 3.0f / 5.0f);
                    layoutParams.height = layoutParams.width;
                    iconView.setLayoutParams(layoutParams);
                }
            }
        }
        return holder;
    }

    /**
     * Sizes are applied only in onCreateViewHolder, so holders already created keep their earlier
     * size; the notify only rebinds them.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setItems(List<MineMenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHighlighted(boolean highlighted) {
        // Skips the full rebind when the value does not change.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            notifyDataSetChanged();
        }
    }
}
