/*
 * Shows a pre-download dialog listing the qualities a Music item can be downloaded in, split into
 * a ZP list (DB, ZPLY, ZPGA501) and a main list (HIRES down to FLUENT, plus an optional
 * cloud-drive row). setDownloadCallback must supply the music and callback before the dialog is
 * first shown, because onCreate calls loadQualityItems, which leaves both lists empty when music
 * is null. loadQualityItems preselects one row from the stored download quality. onCreate then
 * sizes the window, inflates and themes the layout, and binds both lists to adapters. Tapping a
 * row moves the single check across both lists, and the positive button hands selectedItem and
 * selectedPosition to the callback, which decides whether the dialog closes.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.QualityItem;
import app.adapter.QualityListAdapter;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import cn.zenrevik.base.util.FileUtils;
import app.delegate.ModuleFacade;
import logging.Logger;
import account.PlayerManager;
import prefs.PreferenceStore;
import baseadapter.BaseListAdapter;
import app.skin.SkinManager;
import userinfo.UserInfoHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 用途：下载前选择音质的Dialog
 */
public class DownloadQualityDialog extends SkinAwareDialog implements View.OnClickListener, SkinAwareDialog.ModeChangeListener {
    /**
     * Inflated by setupWindow; the view lookups in onCreate and updateBackground all need it, so
     * setupWindow has to run first.
     */
    protected View contentView;
    private RelativeLayout topLayout;
    private RecyclerView qualityList;
    private TextView openSvipView;
    private RecyclerView zpQualityList;

    /**
     * Quality rank (1 to 8) of the row buildQualityItem last preselected; it starts at 0, and
     * buildQualityItem builds nothing while it is negative.
     */
    private int selectedIndex = 0;
    private QualityListAdapter qualityAdapter;
    private List<QualityItem> qualityItems = new ArrayList<>();
    private QualityListAdapter zpQualityAdapter;
    private List<QualityItem> zpQualityItems = new ArrayList<>();
    /**
     * Index of selectedItem inside whichever of the two lists it came from, not a position across
     * both; -1 until a row is selected.
     */
    private int selectedPosition = -1;
    private QualityItem selectedItem;
    /**
     * Receives the chosen row when the positive button is pressed; its result decides whether the
     * dialog closes.
     */
    private ItemMatcher<QualityItem> callback;
    private Music music;
    private TextView titleView;
    private Context context;

    public DownloadQualityDialog(Context context) {
        super(context, R.style.KwDialog);
        this.context = context;
        // Registers this dialog for skin mode changes so onModeChanged can retheme it.
        setListener(this);
    }

    /**
     * Creates fresh adapters for both lists each time it runs: from updateContent, again at the
     * end of onCreate, and on every mode change through updateContent.
     */
    private void initAdapters() {
        qualityAdapter = new QualityListAdapter(getContext());
        qualityAdapter.setItems(qualityItems);
        qualityAdapter.setOnItemClickListener((adapter, position) -> {
            onQualityItemClick(adapter, position);
        });

        qualityList.setAdapter(qualityAdapter);

        zpQualityAdapter = new QualityListAdapter(getContext());
        zpQualityAdapter.setItems(zpQualityItems);
        zpQualityAdapter.setOnItemClickListener((adapter, position) -> {
            onZpQualityItemClick(adapter, position);
        });

        zpQualityList.setAdapter(zpQualityAdapter);

        // With no ZP qualities the ZP list is hidden; the main list stays visible even when it is
        // empty.
        if (zpQualityItems == null || zpQualityItems.isEmpty()) {
            ViewUtils.setVisibility(View.GONE, zpQualityList);
        }
    }

    /**-----------------------------------------------*
     * 构造QualityItem对象                               *
     *                                                *
     *-----------------------------------------------*/
    private QualityItem buildQualityItem(MusicQuality quality, int index, int curIndex) {
        // Returns null when the music, the quality, its NetResource or that resource's type is
        // missing. index is this quality's fixed rank and curIndex is the stored choice; when they
        // match, the row is checked.
        if (null == music || null == quality || selectedIndex < 0) {
            return null;
        }
        NetResource nr = music.getResource(quality);
        if (null == nr || null == nr.type) {
            return null;
        }

        String title = FileUtils.getQualityName(quality);
        QualityItem item = new QualityItem();

        item.title = title;
        item.sortOrder = index;
        // The icon marks qualities this music cannot be downloaded in.
        item.showIcon = !this.music.canDownload(quality);
        item.quality = quality.ordinal();

        // A match with the stored rank checks the row and records it in selectedIndex. Cases 1 to
        // 8 all behave alike, and a match outside that range yields no row.
        if (curIndex > 0 && index == curIndex) {

            switch (curIndex) {
                case 1:
                    item.selected = true;
                    selectedIndex = 1;
                    break;
                case 2:
                    item.selected = true;
                    selectedIndex = 2;
                    break;
                case 3:
                    item.selected = true;
                    selectedIndex = 3;
                    break;
                case 4:
                    item.selected = true;
                    selectedIndex = 4;
                    break;
                case 5:
                    item.selected = true;
                    selectedIndex = 5;
                    break;
                case 6:
                    item.selected = true;
                    selectedIndex = 6;
                    break;
                case 7:
                    item.selected = true;
                    selectedIndex = 7;
                    break;
                case 8:
                    item.selected = true;
                    selectedIndex = 8;
                    break;
                default:
                    return null;
            }
        }

        // Size in MiB with two decimals; for example, 5242880 bytes gives 5.00.
        String size = new DecimalFormat("0.00").format((float) nr.size / 1048576f);
        StringBuilder stringBuilder = new StringBuilder();
        // DB, ZPLY, ZPGA501, HIRES and LOSSLESS show the resource type name after the slash. Every
        // other quality shows its bitrate, as in (5.00Mb/320kbps).
        if (quality == MusicQuality.ZPLY) {
            stringBuilder.append("(").append(size).append("Mb").append("/").append(nr.type.name()).append(")");
        } else if (quality == MusicQuality.ZPGA501) {
            stringBuilder.append("(").append(size).append("Mb").append("/").append(nr.type.name()).append(")");
        } else if (quality == MusicQuality.DB) {
            stringBuilder.append("(").append(size).append("Mb").append("/").append(nr.type.name()).append(")");
        } else if (quality == MusicQuality.HIRES) {
            stringBuilder.append("(").append(size).append("Mb").append("/").append(nr.type.name()).append(")");
        } else if (quality == MusicQuality.LOSSLESS) {
            stringBuilder.append("(").append(size).append("Mb").append("/").append(nr.type.name()).append(")");
        } else {
            stringBuilder.append("(").append(size).append("Mb").append("/").append(nr.bitrate).append("kbps)");
        }
        item.sizeText = stringBuilder.toString();
        return item;
    }

    /**
     * Clears every check in the ZP list before checking the tapped main-list row, so only the
     * tapped row stays checked across both lists.
     */
    private void onQualityItemClick(BaseListAdapter adapter, int position) {
        if (qualityAdapter == null) {
            return;
        }
        if (position < 0 || position >= qualityAdapter.getItemCount()) {
            return;
        }
        selectedItem = qualityAdapter.getItem(position);
        selectedPosition = position;

        updateCheckedState(zpQualityAdapter, -1);
        updateCheckedState(qualityAdapter, position);
    }

    /**
     * Mirrors onQualityItemClick for the ZP list; selectedPosition is again relative to the tapped
     * list.
     */
    private void onZpQualityItemClick(BaseListAdapter adapter, int position) {
        if (zpQualityAdapter == null) {
            return;
        }
        if (position < 0 || position >= zpQualityAdapter.getItemCount()) {
            return;
        }
        selectedItem = zpQualityAdapter.getItem(position);
        selectedPosition = position;

        updateCheckedState(qualityAdapter, -1);
        updateCheckedState(zpQualityAdapter, position);
    }

    /**-----------------------------------------------*
     * 在弹框出现前获取音质列表数据
     *                                                *
     *-----------------------------------------------*/
    private void loadQualityItems() {
        // Guests use rank 2 (HIGHQUALITY). For a logged-in user, the stored long preference
        // replaces it, narrowed to int, or 0 when nothing was stored.
        int curQuality = 2;
        boolean isCurQualityItemExit = true;// 判断是否存在当前的音质文件

        if (UserInfoHelper.isLoggedIn()) {
            curQuality = (int) PreferenceStore.getLong("", "new_music_quality_when_download", 0L);
        }

        if (null == music) {
            return;
        }

        // 10001 is the cloud-drive choice, matching the cloud row's sortOrder below; for music
        // without a sign it falls back to 2.
        if (!music.hasSign() && curQuality == 10001) {
            curQuality = 2;
        }

        // Qualities are tried from rank 8 down to 1. Whenever the stored rank cannot be built,
        // isCurQualityItemExit turns false so HIGHQUALITY can take the check.
        QualityItem item;
        item = buildQualityItem(MusicQuality.DB, 8, curQuality);
        if (item != null) {
            zpQualityItems.add(item);
        } else {
            if (8 == curQuality) {
                isCurQualityItemExit = false;
            }
        }

        // ZPLY is offered only when the ZP module is enabled; if it is disabled and ZPLY was the
        // stored choice, it counts as missing.
        if (ModuleFacade.impl.isZpEnabled()) {
            item = buildQualityItem(MusicQuality.ZPLY, 7, curQuality);
            if (item != null) {
                zpQualityItems.add(item);
            } else if (7 == curQuality) {
                isCurQualityItemExit = false;
            }
        } else if (7 == curQuality) {
            isCurQualityItemExit = false;
        }

        item = buildQualityItem(MusicQuality.ZPGA501, 6, curQuality);
        if (item != null) {
            zpQualityItems.add(item);
        } else if (6 == curQuality) {
            isCurQualityItemExit = false;
        }

        item = buildQualityItem(MusicQuality.HIRES, 5, curQuality);
        if (item != null) {
            qualityItems.add(item);
        } else if (5 == curQuality) {
            isCurQualityItemExit = false;
        }

        item = buildQualityItem(MusicQuality.LOSSLESS, 4, curQuality);
        if (item != null) {
            qualityItems.add(item);
        } else if (4 == curQuality) {
            isCurQualityItemExit = false;
        }

        item = buildQualityItem(MusicQuality.PERFECT, 3, curQuality);
        if (item != null) {
            qualityItems.add(item);
        } else if (3 == curQuality) {
            isCurQualityItemExit = false;
        }

        // HIGHQUALITY is checked as a fallback when nothing was stored (0 or below) or when a
        // stored rank from 3 to 8 could not be built. For example, stored 4 with no LOSSLESS
        // resource turns the flag false, so this row is checked and selectedIndex becomes 2.
        item = buildQualityItem(MusicQuality.HIGHQUALITY, 2, curQuality);
        if (item != null) {
            qualityItems.add(item);
            if (curQuality <= 0 || !isCurQualityItemExit) {
                item.selected = true;
                selectedIndex = 2;
            }
        } // 这个item是保底音质显示

        item = buildQualityItem(MusicQuality.FLUENT, 1, curQuality);
        // FLUENT is shown only if no higher standard quality was built or it is the stored choice,
        // so the main list is never left without a downloadable entry when FLUENT exists.
        if (item != null && (qualityItems.isEmpty() || item.selected)) {
            qualityItems.add(item);
        } // 这个item是保底音质显示

        // A cloud-drive row is added when the session has a cloud path for this music. It is
        // checked when the music has no rid (0 or below) or the stored choice is 10001. If an
        // earlier row is also checked, the scan below keeps the earlier one.
        if (!TextUtils.isEmpty(PlayerManager.getSession().getCloudSourcePath(music))) {
            item = new QualityItem();
            item.title = "云盘资源";
            item.sortOrder = 10001;
            if(music.musicRid <= 0 || curQuality == 10001) {
                item.selected = true;
            }
            qualityItems.add(item);
        }

        // The ZP list is scanned first, so a checked ZP row wins over the main list; the first
        // checked row found becomes the selection.
        boolean isFind = false;
        for (int i = 0; i < zpQualityItems.size(); i++) {
            QualityItem list = zpQualityItems.get(i);
            if (list != null && list.selected) {
                selectedItem = list;
                selectedPosition = i;
                isFind = true;
                break;
            }
        }

        if (!isFind) { // 如果在无损中有选中的就不再往下查找
            for (int i = 0; i < qualityItems.size(); i++) {
                QualityItem list = qualityItems.get(i);
                if (list != null && list.selected) {
                    selectedItem = list;
                    selectedPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Checks the row at selectedPos, unchecks all others, then redraws. -1 clears the whole list,
     * and a position at or past the end changes nothing.
     */
    private void updateCheckedState(QualityListAdapter adapter, int selectedPos) {
        if (adapter == null) {
            return;
        }

        if (selectedPos >= adapter.getItemCount()) {
            return;
        }

        for (int i = 0; i < adapter.getItemCount(); i++) {
            QualityItem item = adapter.getItem(i);
            if (item == null) {
                continue;
            }
            if (selectedPos == i) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**-----------------------------------------------*
     * 设置弹框UI属性
     *                                                *
     *-----------------------------------------------*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindow(int width, int height) {
        // A width or height of 0 or less falls back to the x563 dimension and to wrap-content
        // respectively.
        if (width <= 0) {
            width = getContext().getResources().getDimensionPixelSize(R.dimen.x563);
        }
        if (height <= 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        int topRadius;
        int bottomRadius;
        // Safe-area insets are added to the fixed x30 margins; for example, a 40px top inset with
        // x30 at 30px gives a 70px top margin.
        Rect safeInset = ModuleFacade.impl.getSafeInsets();
        if (safeInset != null) {
            topRadius = safeInset.top;
            bottomRadius = safeInset.bottom;
        } else {
            topRadius = 0;
            bottomRadius = 0;
        }

        int marginTop = getContext().getResources().getDimensionPixelSize(R.dimen.x30);
        int marginBottom = getContext().getResources().getDimensionPixelSize(R.dimen.x30);

        int topMargin = topRadius + marginTop;
        int bottomMargin = bottomRadius + marginBottom;

        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;

        // The layout is inflated only here, and updateBackground needs contentView already set.
        contentView = View.inflate(getContext(), R.layout.dwn_dialog_list, null);

        // 根据皮肤修改弹窗背景颜色
        updateBackground();

        setContentView(contentView, params);
        // The transparent window background leaves only the content view's own background visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Picks the deep or shallow dialog background from the current night mode; it runs at setup
     * and on every mode change.
     */
    private void updateBackground() {
        if (SkinManager.getInstance().isNightMode()) {
            // 深色模式
            contentView.setBackground(getContext().getDrawable(R.drawable.dwn_dialog_bg_deep));
        } else {
            // 浅色模式
            contentView.setBackground(getContext().getDrawable(R.drawable.dwn_dialog_bg_shallow));
        }
    }

    /**
     * 用途：更新UI 和数据
     */
    private void updateContent() {
        // Applies night or day resources to the main list, title and SVIP button, binds the
        // positive button, then rebuilds the adapters; it needs the views looked up in onCreate.
        boolean isDeepMode = SkinManager.getInstance().isNightMode();
        Logger.d("DownloadDialog", "[updateContent] isDeepMode: " + isDeepMode);

        if (isDeepMode) {
            qualityList.setBackground(context.getResources().getDrawable(R.drawable.dwn_dialog_content_deep));
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.open_svip_deep), titleView);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_opensvip_deep), openSvipView);
        } else {
            qualityList.setBackground(context.getResources().getDrawable(R.drawable.dwn_dialog_content_shallow));
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.open_svip_shallow), titleView);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_opensvip_shallow), openSvipView);
        }

        View positiveView = contentView.findViewById(R.id.btn_positive_layout);
        if(positiveView != null) {
            positiveView.setVisibility(View.VISIBLE);
            positiveView.setOnClickListener(this);
        }

        // Music without a rid (0 or below) but with a sign hides the top area.
        if (null != music && music.musicRid <= 0 && music.hasSign()) {
            topLayout.setVisibility(View.GONE);
        }
        initAdapters();
    }

    /**
     * 用途：设置数据
     */
    public void setDownloadCallback(Music music, ItemMatcher<QualityItem> callback) {
        // Must be called before the dialog is first shown, since onCreate reads music to build the
        // lists; the callback is read only on the positive click.
        this.music = music;
        this.callback = callback;
    }

    /**
     * Rethemes the content and the window background; the notify calls redraw the adapters that
     * updateContent has just recreated.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onModeChanged(boolean deepMode) {
        updateContent();
        updateBackground();
        if (qualityAdapter != null) {
            qualityAdapter.notifyDataSetChanged();
        }

        if (zpQualityAdapter != null) {
            zpQualityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Without a selection or a callback the click does nothing except log the state.
        if (selectedItem == null || selectedPosition < 0 || callback == null) {
            Logger.w("DownloadDialog", "curPostion: " + selectedPosition + "curQualityCheckItem: " + selectedItem);
            return;
        }

        // The callback gets the row and its index within its own list; the dialog closes only when
        // it returns true.
        if (callback.matches(selectedItem, selectedPosition)) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadQualityItems();
        // In portrait, more than four rows in total get a fixed, taller height; for example, 3
        // main rows plus 2 ZP rows gives 5. Otherwise height stays 0, so setupWindow uses
        // wrap-content.
        int sizeTotal = qualityItems.size() + zpQualityItems.size();
        int height = 0;
        if (!DeviceUtils.isLandscape() && sizeTotal > 4) {
            height = getContext().getResources().getDimensionPixelSize(R.dimen.big_quality_list_dialog_height);
        }
        setupWindow(0, height);

        topLayout = contentView.findViewById(R.id.dlg_top);
        qualityList = contentView.findViewById(R.id.rv_content);
        qualityList.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        openSvipView = contentView.findViewById(R.id.btn_open_svip);
        // The SVIP button records a charge event and closes the dialog without downloading.
        openSvipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeUtils.recordEvent(MainActivity.getActiveInstance(), "tonequality_ZP_use",
                        false);
                dismiss();
            }
        });

        zpQualityList = contentView.findViewById(R.id.rv_content_zp);
        zpQualityList.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        titleView = contentView.findViewById(R.id.tv_title);
        // Runs after the lookups above because it uses titleView, openSvipView, topLayout and both
        // RecyclerViews.
        updateContent();

        View positiveView = contentView.findViewById(R.id.btn_positive_layout);
        if(positiveView != null) {
            positiveView.setVisibility(View.VISIBLE);
            positiveView.setOnClickListener(this);
        }

        TextView positiveText = contentView.findViewById(R.id.btn_positive);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.bg_dialog_positive), positiveText);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_simple_white_button_right), positiveText);
        initAdapters();
    }
}
