/*
 * Lists albums with a combined artist and album name, sold count, description, rounded cover, a
 * play icon and a buy button. setAlbums copies the given albums into the adapter's own list.
 * getItemCount caps the list at maxCount only when maxCount is positive. setPlayingPosition marks
 * the one row that shows the pause icon and rebinds every row. Play taps go to the
 * OnAlbumPlayListener with the bound position. Buy taps open the charge dialog for that album on
 * the active MainActivity.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.skin.SkinManager;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;
import app.activity.PaySwitchUtil;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

public class NumberedAlbumAdapter extends BaseListAdapter {
    private final KwRequestOptions imageOptions;
    private List<AlbumInfo> albums = new ArrayList<>();

    private int playingPosition = -1;// 当前正在播放的索引，列表中该item风格需要变化
    private int maxCount = -1; //-1表示没有上限,必须大于0才有效

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        AlbumInfo albumInfo = getItem(position);

        ImageView coverImage = viewHolder.coverImage;
        // Example: artist "A" and album "B" give "A《B》".
        String name = albumInfo.getArtistName() + "《" + albumInfo.getName() + "》";
        viewHolder.nameText.setText(name);

        long salesNum = albumInfo.getSoldCount();
        // The sold line is shown only for a positive count and hidden for zero or less.
        if (salesNum > 0) {
            viewHolder.soldCountText.setVisibility(View.VISIBLE);
            viewHolder.soldCountText.setText("已售" + albumInfo.getSoldCount() + "张");
        } else {
            viewHolder.soldCountText.setVisibility(View.GONE);
        }

        String desc = albumInfo.getDesc();
        // The description is hidden when it is null or empty.
        if (!TextUtils.isEmpty(desc)) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText(desc);
        } else {
            viewHolder.descText.setVisibility(View.GONE);
        }

        String coverUrl = albumInfo.getCoverUrl();
        ImageLoader.with(fragment)
                .load(coverUrl)
                .apply(imageOptions)
                .into(coverImage);
        // The icon is reset to play first, because a recycled row may still show pause from
        // another position.
        viewHolder.playIcon.setImageResource(R.mipmap.play_icon);
        if (position == playingPosition) {
            viewHolder.playIcon.setImageResource(R.mipmap.pause_icon);
        }
        viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. playListener is not null-checked, so
                // setOnAlbumPlayListener must be called before any click.
                playListener.onPlayClick(NumberedAlbumAdapter.this, viewHolder.playIcon, position);
            }
        });
        // Visibility is rechecked on every bind, so it follows the pay switch's current value.
        viewHolder.buyButton.setVisibility(PaySwitchUtil.getInstance().isSupportsDigestAlbum() ? View.VISIBLE : View.GONE);
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is captured at bind time, so the dialog gets this row's album.
                ChargeUtils.showChargeDialog(MainActivity.getActiveInstance(), albumInfo);
            }
        });
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), viewHolder.nameText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c3), viewHolder.descText, viewHolder.soldCountText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), viewHolder.nameText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3), viewHolder.descText, viewHolder.soldCountText);
        }
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: maxCount 3 with 5 albums shows 3 rows; maxCount -1 shows all 5.
        if (maxCount > 0) return Math.min(maxCount, albums.size());
        return albums.size();
    }

    @Override
    public AlbumInfo getItem(int position) {
        return albums.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(KwApp.getInstance());
        View view = inflater.inflate(R.layout.item_num_album, parent, false);
        // In a vertical layout the left margin is removed. The cast needs the parent to produce
        // margin layout params.
        if (DeviceUtils.isVerticalScreen()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = 0;
                view.setLayoutParams(layoutParams);
            }
        }
        AlbumViewHolder viewHolder = new AlbumViewHolder(view);
        return viewHolder;
    }

    /**
     * The argument must not be null, because addAll would throw on it.
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public static class AlbumViewHolder extends BaseViewHolder {
        private TextView nameText;
        private ImageView coverImage;
        private ImageView playIcon;
        private TextView soldCountText;
        private TextView descText;
        private TextView buyButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_item_cover);
            nameText = itemView.findViewById(R.id.tv_item_name);
            playIcon = itemView.findViewById(R.id.iv_play);
            soldCountText = itemView.findViewById(R.id.tv_sold_num);
            descText = itemView.findViewById(R.id.tv_desc);
            buyButton = itemView.findViewById(R.id.text_buy_album);
        }
    }

    private OnAlbumPlayListener playListener;

    public interface OnAlbumPlayListener {
        void onPlayClick(NumberedAlbumAdapter adapter, View iconView, int position);
    }

    /**
     * requireContext throws if the fragment is not attached; the cover gets rounded corners with
     * the songlist_cover_radius dimension.
     */
    public NumberedAlbumAdapter(Fragment fragment) {
        super(fragment);
        int radius = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        imageOptions = ImageLoader.getInstance().options()
                .transform(new RoundCornerOptions(fragment.requireContext(), radius));
    }

    public void setOnAlbumPlayListener(OnAlbumPlayListener listener) {
        playListener = listener;
    }
}
