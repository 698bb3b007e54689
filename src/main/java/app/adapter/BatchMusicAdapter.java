/*
 * Renders rows for batch operations on tracks, each backed by a BatchItem holding a Music and two
 * flags. The selected flag drives the check box's selected state. The checked flag, combined with
 * the download manager's isDownloaded, decides whether the row shows the check box or a download
 * label and which title colour is used. Text colours, the selector drawable and the divider colour
 * follow SkinManager's night mode at bind time, and the last row hides its divider. setItems
 * replaces the list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import account.PlayerManager;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BatchMusicAdapter extends BaseListAdapter {
    private List<BatchItem> items = new ArrayList<>();
    private Context context;

    public BatchMusicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BatchMusicHolder BatchMusicHolder = (BatchMusicHolder) holder;
        BatchItem batchItem = getItem(position);
        // The check box's selected state mirrors BatchItem.selected exactly, so a recycled row
        // never keeps a stale state.
        if (batchItem.isSelected()) {
            BatchMusicHolder.checkBox.setSelected(true);
        } else {
            BatchMusicHolder.checkBox.setSelected(false);
        }

        // Horizontal layouts put the artist after the title, so it is prefixed with " - ". For
        // artist "X" that gives " - X" there and just "X" in the vertical layout.
        String artist = (DeviceUtils.isVertical() ? "" : " - ") + batchItem.getMusic().artist;
        BatchMusicHolder.artistText.setText(artist);
        BatchMusicHolder.titleText.setText(batchItem.getMusic().name);
        boolean darkMode = SkinManager.getInstance().isNightMode();
        if (darkMode) {
            // A checked, already downloaded track gets the secondary colour on its title. This is
            // the same case in which the check box is replaced by the download label below.
            if (batchItem.checked && PlayerManager.getDownloadMgr().isDownloaded(batchItem.music)) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), BatchMusicHolder.titleText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), BatchMusicHolder.titleText);
            }
            // The artist and the download label share the secondary colour in both skins.
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), BatchMusicHolder.artistText, BatchMusicHolder.downloadText);
            // The check box selector drawable differs per skin, so it is set again on each bind.
            ViewUtils.setSelectorImage(R.drawable.select_batch_operation_deep_selector, BatchMusicHolder.checkBox);
        } else {
            if (batchItem.checked && PlayerManager.getDownloadMgr().isDownloaded(batchItem.music)) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), BatchMusicHolder.titleText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), BatchMusicHolder.titleText);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), BatchMusicHolder.artistText, BatchMusicHolder.downloadText);
            ViewUtils.setSelectorImage(R.drawable.select_batch_operation_selector, BatchMusicHolder.checkBox);
        }

        //已勾选时，根据是否已下载切换选择框与下载提示
        if (batchItem.checked) {
            // INVISIBLE keeps the check box's space, so the row layout does not shift when the
            // download label appears. In every other case the label is GONE and the check box is
            // shown.
            if (PlayerManager.getDownloadMgr().isDownloaded(batchItem.music)) {
                BatchMusicHolder.checkBox.setVisibility(View.INVISIBLE);
                BatchMusicHolder.downloadText.setVisibility(View.VISIBLE);
            } else {
                BatchMusicHolder.checkBox.setVisibility(View.VISIBLE);
                BatchMusicHolder.downloadText.setVisibility(View.GONE);
            }
        } else {
            BatchMusicHolder.checkBox.setVisibility(View.VISIBLE);
            BatchMusicHolder.downloadText.setVisibility(View.GONE);
        }

        // The VIP badge appears only when all three tests fail: not fluent-playable, not
        // collected, and not free-streamable.
        if (!batchItem.music.canPlayFluent() && !batchItem.music.isCollectedMusic() && !batchItem.music.isFreeStreamable()) {
            BatchMusicHolder.vipImage.setVisibility(View.VISIBLE);
        } else {
            BatchMusicHolder.vipImage.setVisibility(View.GONE);
        }

        // The last row has no divider. Every other row sets the divider visibility and colour on
        // each bind because holders are reused between positions.
        if (position == getItemCount() - 1) {
            BatchMusicHolder.divider.setVisibility(View.GONE);
        } else {
            BatchMusicHolder.divider.setVisibility(View.VISIBLE);
            BatchMusicHolder.divider.setBackgroundResource(SkinManager.getInstance().isNightMode() ?  R.color.kw_common_cl_white_alpha_10 : R.color.kw_common_cl_black_alpha_10);
        }
    }

    @Override
    public BatchItem getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public BatchMusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Vertical devices use item_batch_music_ver; every other case uses item_batch_music.
        if (DeviceUtils.isVertical()) {
            return new BatchMusicHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_batch_music_ver, parent, false));
        }
        return new BatchMusicHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_batch_music, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<BatchItem> items) {
        // The caller's list is kept as is, and the full refresh also recomputes which row is last
        // for the divider.
        this.items = items;
        notifyDataSetChanged();
    }

    public static class BatchMusicHolder extends BaseViewHolder {
        private TextView titleText;
        private TextView artistText;
        private ImageView checkBox;
        private TextView downloadText;
        private ImageView vipImage;
        private View divider;


        public BatchMusicHolder(@NonNull View itemView) {
            super(itemView);
            // The title is looked up by the id from androidx.media's R class, so both layouts must
            // declare that id.
            titleText = itemView.findViewById(androidx.media.R.id.text);
            artistText = itemView.findViewById(R.id.text_artist);
            checkBox = itemView.findViewById(R.id.check);
            vipImage = itemView.findViewById(R.id.img_vip);
            divider = itemView.findViewById(R.id.diver);
            downloadText = itemView.findViewById(R.id.text_download);
        }
    }

    /**
     * Fields default to null and false. Binding dereferences music, so every item needs setMusic
     * before it reaches the adapter.
     */
    public static class BatchItem {
        private Music music;
        private boolean selected;
        /**
         * Only a setter exists; the adapter reads this field directly, which Java allows because
         * BatchItem is nested in it.
         */
        private boolean checked;

        public Music getMusic() {
            return music;
        }

        public void setMusic(Music music) {
            this.music = music;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

}
