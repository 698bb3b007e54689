/*
 * Base dialog that passes dark-mode switches to an optional ModeChangeListener. Its skin listener
 * is attached on the EventBus when the window attaches and detached when it detaches, so
 * notifications arrive only while the dialog is in a window. Switches are ignored while no
 * listener is set.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;

import androidx.annotation.Nullable;

import event.EventBus;

import keys.ObserverKeys;

import app.player.RecordListener;

/**
 * 深色模式切换时通知监听者的弹窗
 */
public class SkinAwareDialog extends KwBaseDialog {
    @Nullable private ModeChangeListener listener;
    /**
     * When true, every notification reports dark mode, whatever the skin's actual mode is.
     */
    private boolean forceDark;

    public SkinAwareDialog(Context context) {
        super(context);
    }

    public SkinAwareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().attach(ObserverKeys.SKIN_MANAGER, skinListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().detach(ObserverKeys.SKIN_MANAGER, skinListener);
    }

    private RecordListener skinListener = new RecordListener() {
        @Override
        public void onRecordToggled(boolean pDeepMode) {
            if (listener != null) {
                boolean isDark = forceDark || pDeepMode;
                listener.onModeChanged(isDark);
            }
        }

        @Override
        public void onRecordFinished() {

        }
    };

    @Nullable
    public ModeChangeListener getListener() {
        return listener;
    }

    public void setForceDark(boolean forceDark) {
        this.forceDark = forceDark;
    }

    /**
     * The listener is read again on each event, so it can be replaced or set to null at any time.
     */
    public void setListener(ModeChangeListener pModeChangedListener) {
        listener = pModeChangedListener;
    }

    public interface ModeChangeListener {
        void onModeChanged(boolean pDarkMode);
    }
}
