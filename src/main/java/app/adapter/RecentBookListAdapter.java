/*
 * Lists recently played books with a cover, name, chapter, played percentage and played-to time,
 * plus a delete button and a clickable cover. Rows come from a private copy that setBooks fills.
 * Binding reads the shared playback status from Services to choose the play or pause icon. Three
 * shared click listeners read each view's tag, set during binding, to find the book or position
 * and pass it to the listener registered through the matching setter; with no listener or an
 * unusable tag, a click does nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.services.Services;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @Description 最近播放的书籍列表适配器
 */
public class RecentBookListAdapter extends BaseListAdapter {
    /**
     * Never null, because setBooks clears and refills it, so getItemCount needs no null check.
     */
    private List<RecentBean> books = new ArrayList<>();
    /**
     * 调用者的context(有可能为不同的activity)
     */
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnDeleteClickListener deleteListener;
    private OnPlayClickListener playClickListener;
    /**
     * dateFormat and date are made on the first formatTime call and reused after that.
     */
    private SimpleDateFormat dateFormat;
    private Date date;
    private KwRequestOptions requestOptions;

    /**
     * Fixed at construction from the screen-orientation check and used only to pick the row
     * layout.
     */
    private boolean useNewLayout;

    protected View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentBean book = null;
            try {
                // The delete icon's tag is the RecentBean itself, set during binding; a view with
                // no tag yields null and the click is ignored.
                book = (RecentBean) v.getTag();
            } catch (NumberFormatException e) {
            }
            if (book == null) {
                return;
            }
            int viewId = v.getId();
            // Acts only when the clicked view is the delete icon and a delete listener is
            // registered.
            if (viewId == R.id.delete_book) { // 删除
                if (deleteListener != null) {
                    deleteListener.onDeleteClick(RecentBookListAdapter.this, book);
                }
            }
        }
    };
    private View.OnClickListener playIconClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (playClickListener != null) {
                int adapterPosition = -1;
                try {
                    // The cover's tag is the row position. Joining it with "" turns a missing tag
                    // into "null", which fails to parse and leaves -1, so the click is dropped.
                    adapterPosition = Integer.parseInt("" + v.getTag());
                } catch (NumberFormatException e) {
                    Logger.debug("RecentBookListAdapter", "bookPlayIconClickListener NumberFormatException");
                }
                if (adapterPosition < 0) {
                    return;
                }
                playClickListener.onPlayClick(RecentBookListAdapter.this, adapterPosition);
            }
        }
    };
    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                int adapterPosition = -1;
                try {
                    adapterPosition = Integer.parseInt("" + v.getTag());
                } catch (NumberFormatException e) {
                }
                if (adapterPosition < 0) {
                    return;
                }
                // Section is passed as -1, which the interface documents as meaning the caller has
                // no sections.
                itemClickListener.onItemClick(RecentBookListAdapter.this, -1, adapterPosition);
            }
        }
    };

    public static class BookItemViewHolder extends BaseViewHolder {
        protected ImageView iconImage;
        protected ImageView playIcon;
        protected TextView nameText;
        protected TextView chapterText;
        protected TextView percentText;
        protected IconFontTextView deleteIcon;
        protected TextView hasReadTimeText;
        private View divider;

        public BookItemViewHolder(View view) {
            super(view);
            iconImage = (ImageView) view.findViewById(R.id.book_item_icon);
            playIcon = (ImageView) view.findViewById(R.id.book_item_play);
            nameText = (TextView) view.findViewById(R.id.book_item_name);
            chapterText = (TextView) view.findViewById(R.id.book_item_chapter);
            percentText = (TextView) view.findViewById(R.id.book_item_read_percent);
            deleteIcon = (IconFontTextView) view.findViewById(R.id.delete_book);
            hasReadTimeText = (TextView) view.findViewById(R.id.book_item_has_read_time);
            divider = view.findViewById(R.id.diver);
        }

        /**
         * Night mode uses deep colours and day mode shallow ones, with the name in the main text
         * colour and the chapter, percent, time and delete icon in the secondary one.
         */
        public void updateTextColors() {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), nameText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), chapterText, percentText, hasReadTimeText, deleteIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), nameText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), chapterText, percentText, hasReadTimeText, deleteIcon);
            }
        }
    }

    public RecentBookListAdapter(Fragment fragment, Context context) {
        super(fragment);
        this.context = context;
        // The corner radius is read once and folded into requestOptions, which every cover load
        // during binding reuses.
        int cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.getInstance().createOptions().transform(new RoundCornerOptions(context, cornerRadius));

        useNewLayout = DeviceUtils.isVerticalScreen();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof BookItemViewHolder) {
            BookItemViewHolder itemHolder = (BookItemViewHolder) holder;
            RecentBean book = getItem(position);
            // The whole row carries its position as its tag for itemClick; the delete icon carries
            // the book, and the cover carries the position.
            itemHolder.itemView.setTag(position);
            itemHolder.itemView.setOnClickListener(itemClick);
            // 书籍章节名
            itemHolder.chapterText.setText(book.chapterName);
            // 书籍名
            itemHolder.nameText.setText(book.bookName);
            itemHolder.deleteIcon.setTag(book);
            itemHolder.deleteIcon.setOnClickListener(deleteClick);

            PlayProxy.Status state = Services.getSettings().getStatus();
            // Only the first row can show the pause icon, and only while the shared status is
            // PLAYING or BUFFERING. Every other row, and row 0 in any other status, shows the play
            // icon.
            if (position == 0 && (state == PlayProxy.Status.PLAYING || state == PlayProxy.Status.BUFFERING)) {
                itemHolder.playIcon.setImageResource(R.drawable.ixrovik_pause);
            } else {
                itemHolder.playIcon.setImageResource(R.drawable.ixrovik_play);
            }
            // The percentage and played-to time are written only once the status has left INIT; in
            // INIT neither text is set here.
            if (state != PlayProxy.Status.INIT) {
                int duration = book.duration;
                float percent = 0;
                if (duration != 0) {
                    // progress is divided by duration and then by 1000, so progress 90000 with
                    // duration 300 gives 90000 / 300 / 1000 * 100 = 30. A zero duration keeps 0
                    // rather than dividing.
                    percent = (float) book.progress / duration / 1000 * 100;
                }
                // Values strictly between 0 and 1 become 1, and values strictly between 99 and 100
                // become 99, so 0.3 shows 1% and 99.6 shows 99% rather than 100%.
                if (percent > 0 && percent < 1) {
                    percent = 1;
                } else if (percent > 99 && percent < 100) {
                    percent = 99;
                }
                // 阅读百分比
                itemHolder.percentText.setText("已播" + StringUtils.format("%.0f", Math.ceil(percent)) + "%");
                // 阅读时间
                itemHolder.hasReadTimeText.setText("播放至" + formatTime(book.progress));
            }
            itemHolder.iconImage.setTag(position);
            itemHolder.iconImage.setOnClickListener(playIconClick);

            ImageLoader.with(fragment).load(book.img).apply(requestOptions).into(itemHolder.iconImage);

            itemHolder.updateTextColors();

            // The last row hides its divider; the other rows show it with a colour chosen by night
            // or day mode.
            if (position == getItemCount() - 1) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
                if (SkinManager.getInstance().isNightMode()) {
                    itemHolder.divider.setBackgroundResource(R.color.kw_common_cl_white_alpha_10);
                } else {
                    itemHolder.divider.setBackgroundResource(R.color.kw_common_cl_black_alpha_10);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    @Override
    public RecentBean getItem(int position) {
        return books.get(position);
    }


    /**
     * 将毫秒转化为字符串
     */
    public String formatTime(long time) {
        // Creates the formatter and Date on first use, and later calls reapply the same pattern
        // and reuse both. For example, 125000 ms gives "02:05", because only the minutes within an
        // hour and the seconds are shown.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
            date = new Date();
        } else {
            dateFormat.applyPattern("mm:ss");
        }
        date.setTime(time);
        return dateFormat.format(date);
    }

    @Override
    public BookItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the vertical-screen layout when useNewLayout was set at construction, otherwise the
        // default book row.
        if (useNewLayout) {
            return new BookItemViewHolder(LayoutInflater.from(context).inflate(R.layout.mine_book_ite_ver, parent, false));
        } else {
            return new BookItemViewHolder(LayoutInflater.from(context).inflate(R.layout.mine_book_item, parent, false));
        }
    }


    public interface OnItemClickListener {
        /**
         * 当列表项点击时调用。
         *
         * @param section 段序号。如果为-1，表示调用者没有段。
         * @param item    项序号。
         */
        void onItemClick(RecentBookListAdapter adapter, int section, int item);
    }

    public interface OnDeleteClickListener {
        /**
         * 当删除时调用。
         *
         * @param book 书籍。
         */
        void onDeleteClick(RecentBookListAdapter adapter, RecentBean book);
    }


    /**
     * 设置项点击监听器。
     */
    public void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }


    public void setDeleteListener(OnDeleteClickListener l) {
        deleteListener = l;
    }

    public interface OnPlayClickListener {
        /**
         * 当列表项中播放图标点击时调用。
         *
         * @param item 项序号。
         */
        void onPlayClick(RecentBookListAdapter adapter, int item);
    }

    public void setPlayClickListener(OnPlayClickListener l) {
        playClickListener = l;
    }

    public void setBooks(List<RecentBean> books) {
        // Copies the given books into this adapter's own list, so later changes to the caller's
        // list do not show until setBooks runs again. A null list leaves this one empty, and every
        // row is then redrawn.
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }
}
