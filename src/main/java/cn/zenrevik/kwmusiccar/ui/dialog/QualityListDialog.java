/*
 * Shows a quality picker whose two lists use adapters supplied from outside, and closes itself
 * when playback moves to different music. setAdapters and setMusic must be called before the first
 * show, since onCreate binds the adapters and show checks the music; each list is hidden when its
 * adapter is null or empty. A MUSIC_SWITCH listener is registered from show, onCreate and
 * onAttachedToWindow and removed on cancel, dismiss and detach, with the registered flag keeping
 * at most one registration. The dialog also follows skin night mode through applyTheme.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import baseadapter.BaseListAdapter;
import event.EventBus;
import event.EventKeys;
import app.player.AudioDataListener;
import app.player.event.EmptyPlayerListener;
import account.PlayerManager;
import logging.Logger;
import app.skin.SkinManager;
import app.delegate.ModuleFacade;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**-----------------------------------------------*
 * 用途：音质选择弹窗
 * Dialog
 *-----------------------------------------------*/
public class QualityListDialog extends SkinAwareDialog {
    private RecyclerView qualityRecycler;
    private TextView openSvipView;
    private TextView titleView;
    private RecyclerView zpRecycler;

    private BaseListAdapter qualityAdapter;
    private BaseListAdapter zpAdapter;

    protected View contentView;
    private String title;
    private Music music;
    private Context context;
    private boolean registered = false; // 只是注册和反注册，仅控制Dialog所在音乐是否播放切换时主动关闭Dialog

    /**
     * On each loaded track, closes the dialog if it belongs to different music; with no music set
     * it never closes.
     */
    private final AudioDataListener mMusicChangeListener = new EmptyPlayerListener() {
        @Override
        public void onMusicLoaded(Music curMusic) {
            if (null != music && !music.equals(curMusic)) {
                Logger.w("QualityListDialog", "switch music close");
                DialogUtils.dismissDialog(QualityListDialog.this);
            }
        }
    };

    public QualityListDialog(Context context, String title) {
        super(context, R.style.KwDialog);
        this.title = title;
        this.context = context;
    }

    /**
     * Kept in a field so the same listener instance is handed to setListener in onCreate.
     */
    private final ModeChangeListener themeListener = this::onDeepModeChanged;

    // 只是注册和反注册，仅控制Dialog所在音乐是否播放切换时主动关闭Dialog
    private void registerMusicListener() {
        // Called from several lifecycle points; the flag turns repeat calls into no-ops, so the
        // listener is added only once.
        if (registered) {
            return;
        }
        registered = true;
        EventBus.getInstance().register(EventKeys.MUSIC_SWITCH, mMusicChangeListener);
    }

    /**
     * Cancel, dismiss and detach all call this; after the first call the flag makes it a no-op.
     */
    private void unregisterMusicListener() {
        if (!registered) {
            return;
        }
        registered = false;
        EventBus.getInstance().unregister(EventKeys.MUSIC_SWITCH, mMusicChangeListener);
    }

    /**
     * Rethemes the views, then redraws the main list so its rows pick up the new colors.
     */
    private void onDeepModeChanged(boolean isDeepMode) {
        applyTheme(isDeepMode);
        if (null != qualityAdapter) {
            qualityAdapter.notifyDataSetChanged();
        }
    }

    private void onOpenSvipClick(View v) {
        ChargeUtils.recordEvent(MainActivity.getActiveInstance(), "tonequality_ZP_use",
                false);
        dismiss();
    }

    private void onCancelled(DialogInterface dialog) {
        unregisterMusicListener();
    }

    private void onDismissed(DialogInterface dialog) {
        unregisterMusicListener();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindow(int width, int height) {
        // Defaults to x563 width and wrap-content height, and adds safe-area insets to the x30 top
        // and bottom margins.
        if (width <= 0) {
            width = getContext().getResources().getDimensionPixelSize(R.dimen.x563);
        }
        if (height <= 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        int topRadius;
        int bottomRadius;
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

        // The layout is inflated only here, so onCreate's view lookups must come after this call.
        contentView = View.inflate(getContext(), R.layout.quality_dialog_list, null);
        setContentView(contentView, params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sets the dialog and list backgrounds, the title color and the SVIP button from the deep or
     * shallow resources; it needs the views found in onCreate.
     */
    private void applyTheme(boolean deepMode) {
        if (deepMode) {
            ViewUtils.setBackground(context.getDrawable(R.drawable.dwn_dialog_bg_deep), contentView);
            ViewUtils.setBackground(context.getDrawable(R.drawable.dwn_dialog_content_deep), qualityRecycler);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.open_svip_deep), titleView);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_opensvip_deep), openSvipView);
        } else {
            ViewUtils.setBackground(context.getDrawable(R.drawable.dwn_dialog_bg_shallow), contentView);
            ViewUtils.setBackground(context.getDrawable(R.drawable.dwn_dialog_content_shallow), qualityRecycler);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.open_svip_shallow), titleView);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_opensvip_shallow), openSvipView);
        }
    }

    /**
     * Must be called before onCreate, because the lists are bound to these adapters only there.
     */
    public void setAdapters(BaseListAdapter qualityAdapter, BaseListAdapter zpQualityAdapter) {
        this.qualityAdapter = qualityAdapter;
        this.zpAdapter = zpQualityAdapter;
    }

    /**
     * Null turns off both the current-music check in show and the automatic close on a music
     * change.
     */
    public void setMusic(@Nullable Music music) {
        this.music = music;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerMusicListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow(0, 0);

        qualityRecycler = contentView.findViewById(R.id.rv_content);
        qualityRecycler.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // A list with no adapter or no rows is hidden instead of being shown empty.
        if (qualityAdapter != null && qualityAdapter.getItemCount() > 0) {
            qualityRecycler.setAdapter(qualityAdapter);
        } else {
            qualityRecycler.setVisibility(View.GONE);
        }

        zpRecycler = contentView.findViewById(R.id.rv_content_zp);
        openSvipView = contentView.findViewById(R.id.btn_open_svip);
        openSvipView.setOnClickListener(this::onOpenSvipClick);
        zpRecycler.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        titleView = contentView.findViewById(R.id.tv_title);

        if (zpAdapter != null && zpAdapter.getItemCount() > 0) {
            zpRecycler.setAdapter(zpAdapter);
        } else {
            zpRecycler.setVisibility(View.GONE);
        }

        // Themes the dialog from the current mode, then registers the music listener and the
        // cancel, dismiss and theme callbacks.
        applyTheme(SkinManager.getInstance().isNightMode());
        registerMusicListener();
        setOnCancelListener(this::onCancelled);
        setOnDismissListener(this::onDismissed);
        setListener(themeListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterMusicListener();
    }

    @Override
    public void show() {
        // 只在弹窗所属的音乐仍是当前播放音乐时弹出
        Music currentMusic = PlayerManager.getInstance().getCurrentMusic();
        // Returning here skips registerMusicListener, so a refused dialog holds no listener.
        if (null != this.music && !this.music.equals(currentMusic)) {
            Logger.w("QualityListDialog", "QualityListDialog show return - hostMusic:" + this.music + " nowMusic:" + currentMusic);
            return;
        }

        // super.show can itself lead to onCreate and onAttachedToWindow, which register again; the
        // flag keeps those repeat calls harmless.
        registerMusicListener();
        super.show();
    }
}
