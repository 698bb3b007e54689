/*
 * Shows download tasks as numbered rows, each with a name, progress bar, state label and a delete
 * button that asks PlayerManager to remove that task. setData swaps in the task list and redraws
 * every row, and getItemCount and getItem read that list. onBindViewHolder resets each recycled
 * row before showing only the parts its download state needs. A ModuleFacade hook may supply the
 * row holder first, and onBindExtra lets a holder subclass add to the binding.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import account.PlayerManager;
import app.activity.ListUtils;
import app.activity.ToastUtil;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;
import download.DownloadStateInfo;
import logging.Logger;

import java.util.List;

public class DownloadItemAdapter extends BaseListAdapter {
    private ListType listType;
    /**
     * Null until setData is first called, so getItemCount reports 0 and no rows are drawn before
     * then.
     */
    private List<DownloadStateInfo> items = null;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final DownloadStateInfo info = getItem(position);
        DownloadViewHolder downloadViewHolder = ((DownloadViewHolder) holder);
        // Row numbers start at 1 and are padded to two digits below 10: position 0 shows "01",
        // position 8 shows "09" and position 9 shows "10".
        int index = position + 1;
        String indexStr = index + "";
        if (position < 9) {
            indexStr = "0" + index;
        }
        downloadViewHolder.indexText.setText(indexStr);
        downloadViewHolder.deleteIcon.setTag(position);
        // The listener captures the info bound to this position, and a toast reports what
        // deleteTask returned. This adapter does not change its items here, so rows change only
        // through a later setData.
        downloadViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean deleteSuccess = PlayerManager.getInstance().deleteTask(info);
                if (deleteSuccess) {
                    ToastUtil.postToastForced("已删除");
                } else {
                    ToastUtil.postToastForced("删除失败");
                }
            }
        });
        // Holders are recycled, so every optional view is first put back to its default; the state
        // text and progress bar are hidden here and shown again below only for the active states.
        downloadViewHolder.stateText.setVisibility(View.GONE);
        downloadViewHolder.progressBar.setVisibility(View.GONE);
        downloadViewHolder.updateTextColors();
        downloadViewHolder.collectIcon.setVisibility(View.GONE);
        downloadViewHolder.indexText.setVisibility(View.VISIBLE);
        downloadViewHolder.artistText.setVisibility(View.GONE);
        ViewUtils.setVisibility(View.GONE, downloadViewHolder.playIcon);
        // The name falls back to an empty string when the task has no music. The bar below takes
        // progress as a fraction scaled to 0–100, and the int cast drops decimals, so 0.4567 gives
        // a bar value of 45 while the downloading label reads "45.67%".
        downloadViewHolder.nameText.setText(info.music != null ? info.music.name : "");

        ((DownloadViewHolder) holder).progressBar.setMax(100);
        ((DownloadViewHolder) holder).progressBar.setProgress((int) (info.progress * 100));
        Music m = info.music;
        if (m != null) {
            // The VIP badge shows only when the track can't be played fluently, isn't collected
            // and isn't free to stream; when info.music is null its visibility is not touched.
            if ((!m.canPlayFluent() && !m.isCollectedMusic() && !m.isFreeStreamable())) {
                downloadViewHolder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                downloadViewHolder.vipIcon.setVisibility(View.GONE);
            }
        }
        // Only these states show the label and bar; any other state keeps both hidden from the
        // reset above. Waiting and Preparing share one label, and the bar always shows the last
        // stored progress.
        switch (info.state) {
            default:
                break;
            case Downloading:
                ((DownloadViewHolder) holder).stateText.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).stateText.setText(StringUtils.format("%.2f", info.progress * 100) + "%");
                break;
            case Waiting:
            case Preparing:
                ((DownloadViewHolder) holder).stateText.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).stateText.setText("等待中");
                break;
            case Paused:
                ((DownloadViewHolder) holder).stateText.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).stateText.setText("暂停");
                break;
            case Failed:
                ((DownloadViewHolder) holder).stateText.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).stateText.setText("下载失败");
                break;
        }

        // Runs after all the binding above, so a subclass override can adjust what was set.
        downloadViewHolder.onBindExtra(position);
    }

    @Override
    public DownloadStateInfo getItem(int position) {
        return ListUtils.getOrNull(items, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DownloadViewHolder downloadViewHolder;
        // The module facade gets the first chance to build a holder; a non-null result is used as
        // is and skips the default layout.
        BaseViewHolder holder = ModuleFacade.impl.get().createViewHolder(this, parent, viewType);
        if (holder != null) {
            return holder;
        }
        // Every view type falls to default, inflating the download row with the application
        // context without attaching it to the parent.
        switch (viewType) {
            default:
                downloadViewHolder = new DownloadViewHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_download_music_list, parent, false));
                break;
        }
        return downloadViewHolder;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setData(List<DownloadStateInfo> items) {
        // Keeps the caller's list itself, not a copy, then logs the new count and redraws every
        // row.
        this.items = items;
        Logger.info("DownloadItemAdapter", "[setData] " + getItemCount());
        notifyDataSetChanged();
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }


    public static class DownloadViewHolder extends BaseViewHolder {

        private IconFontTextView collectIcon;
        protected TextView nameText;
        protected TextView stateText;
        private IconFontTextView deleteIcon;
        protected TextView indexText;
        protected TextView artistText;
        private ProgressBar progressBar;
        private ImageView playIcon;
        private ImageView vipIcon;

        /**
         * Each view is looked up once so binding can reuse the references; the name text uses an
         * id from androidx.media's resources.
         */
        public DownloadViewHolder(View mView) {
            super(mView);
            nameText = mView.findViewById(androidx.media.R.id.text);
            progressBar = mView.findViewById(R.id.pb_downloading);
            stateText = mView.findViewById(R.id.tv_state);
            indexText = mView.findViewById(R.id.text_index);
            artistText = mView.findViewById(R.id.text_artist);
            collectIcon = mView.findViewById(R.id.iv_collect);
            deleteIcon = mView.findViewById(R.id.iv_delete);
            vipIcon = mView.findViewById(R.id.img_vip);
            playIcon = mView.findViewById(R.id.img_play);
        }

        protected void onBindExtra(int position) {
        }

        /**
         * Night mode picks the deep secondary colour and day mode the shallow one, applied alike
         * to both icons and the four text views.
         */
        public void updateTextColors() {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), deleteIcon, nameText, stateText, artistText, collectIcon, indexText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), deleteIcon, nameText, stateText, artistText, collectIcon, indexText);
            }
        }
    }
}
