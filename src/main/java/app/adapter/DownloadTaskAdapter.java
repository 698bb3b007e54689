/*
 * Lists download tasks, each row showing a two-digit index, chapter title, book name, progress
 * bar, state label and delete icon. setTasks swaps in the caller's list and rebinds. Each bind
 * reads the DownloadItem's task for progress and state and its chapter for the text. A delete tap
 * reports the row position, stored as the icon's tag, to the OnDeleteClickListener set separately,
 * and the tap does nothing until one is set.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.skin.SkinManager;
import logging.Logger;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;
import model.DownloadItem;
import task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskAdapter extends BaseListAdapter {
    private static final String logTag = "k";

    private List<DownloadItem> tasks = new ArrayList<>();
    private OnDeleteClickListener deleteListener;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DownloadItem downloadItem = getItem(position);
        DownloadTaskViewHolder viewHolder = (DownloadTaskViewHolder) holder;
        {
            // The index is 1-based and zero-padded below ten: position 0 shows "01", position 8
            // shows "09", position 9 shows "10".
            int pos = position + 1;
            String value = "" + pos;
            if (position < 9) {
                value = "0" + pos;
            }
            viewHolder.indexText.setText(value);
        }

        // The tag holds the position at bind time; the click handler reads it back from the view.
        viewHolder.deleteIcon.setTag(position);
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDeleteClick((Integer) v.getTag());
                }
            }
        });

        viewHolder.updateTextColor();

        DownloadTask task = downloadItem.getTask();
        ChapterBean chapter = downloadItem.getChapter();

        viewHolder.indexText.setVisibility(View.VISIBLE);
        // The book-name line is hidden and emptied when the name is null or empty.
        if (TextUtils.isEmpty(chapter.mBookName)) {
            viewHolder.artistText.setText("");
            viewHolder.artistText.setVisibility(View.GONE);
        } else {
            viewHolder.artistText.setVisibility(View.VISIBLE);
            viewHolder.artistText.setText(chapter.mBookName);
        }
        viewHolder.titleText.setText(chapter.mName);

        // progress is scaled to a 0–100 bar and truncated: 0.4567 gives 45 on the bar and "45.67%"
        // in the Downloading label.
        viewHolder.progressBar.setMax(100);
        viewHolder.progressBar.setProgress((int) (task.progress * 100));

        // Each state maps to a fixed label, and Preparing and Waiting share one. Any other state
        // leaves the label text as it was.
        switch (task.state) {
            case Downloading:
                viewHolder.stateText.setText(StringUtils.format("%.2f", task.progress * 100) + "%");
                break;
            case Finished:
                viewHolder.stateText.setText("下载完成");
                break;
            case Paused:
                viewHolder.stateText.setText("暂停");
                break;
            case Preparing:
            case Waiting:
                viewHolder.stateText.setText("等待中");
                break;
            case Failed:
                viewHolder.stateText.setText("下载失败");
                break;
            default:
                break;
        }
    }

    public List<DownloadItem> getTasks() {
        return tasks;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public DownloadItem getItem(int position) {
        return tasks.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(KwApp.getInstance());
        View view = inflater.inflate(R.layout.item_ctdownload_music_list, parent, false);
        DownloadTaskViewHolder viewHolder = new DownloadTaskViewHolder(view);
        return viewHolder;
    }

    /**
     * The list is kept by reference, and its size is logged.
     */
    public void setTasks(List<DownloadItem> tasks) {
        this.tasks = tasks;
        Logger.info(logTag, "setData " + tasks.size());
        notifyDataSetChanged();
    }

    public static class DownloadTaskViewHolder extends BaseViewHolder {
        private TextView indexText;
        private TextView titleText;
        private ProgressBar progressBar;
        private TextView artistText;
        private TextView stateText;
        private IconFontTextView deleteIcon;

        public DownloadTaskViewHolder(View itemView) {
            super(itemView);
            // The title view id comes from the androidx.media library's resources, not the app's
            // own.
            titleText = itemView.findViewById(androidx.media.R.id.text);
            progressBar = itemView.findViewById(R.id.pb_downloading);
            stateText = itemView.findViewById(R.id.tv_state);
            indexText = itemView.findViewById(R.id.text_index);
            artistText = itemView.findViewById(R.id.text_artist);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }

        /**
         * All five text views get one color, chosen by skin mode.
         */
        public void updateTextColor() {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), deleteIcon, titleText, stateText, artistText, indexText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), deleteIcon, titleText, stateText, artistText, indexText);
            }
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }
}
