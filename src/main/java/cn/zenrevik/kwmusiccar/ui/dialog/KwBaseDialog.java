/*
 * Base for the app's dialogs, placing facade and helper hooks around the standard Dialog
 * lifecycle. Construction, show, dismiss and cancel each call into ModuleFacade.impl or
 * FixMainActivityDialogShowHelper, and show is gated by the helper's canDialogShow. While attached
 * to a window, the dialog listens for record events and turns each toggle into onRefresh for
 * subclasses. handleScheme lets button actions close the dialog and dispatch an app URI.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import cn.zenrevik.base.util.UriUtils;

import app.delegate.ModuleFacade;

import event.EventBus;

import app.music.placeholder.SentinelHolder;

import app.player.RecordListener;

/**
 * 所有 {@link Dialog} 的基类
 */
public class KwBaseDialog extends Dialog {

    public KwBaseDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public KwBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Runs from both constructors, so every instance reports to the facade as soon as it is
     * created.
     */
    private void init() {
        ModuleFacade.impl.onDialogCancelled(this);
    }

    @Override
    public void cancel() {
        // The helper is told only after the framework cancel has run.
        super.cancel();
        FixMainActivityDialogShowHelper.cancelDialog(this.getContext(), this);
    }

    @Override
    public void dismiss() {
        // The framework dismiss runs first, then the facade hidden hook, then the helper.
        // Subclasses that override dismiss, such as the ad dialog, call this first so that order
        // is kept.
        super.dismiss();
        ModuleFacade.impl.onDialogHidden(this);
        FixMainActivityDialogShowHelper.dismissDialog(this.getContext(), this);
    }

    /**
     * Returns null whenever the dialog's context is not itself an Activity.
     */
    public Activity getActivity() {
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        return activity;
    }

    /**
     * 处理 dialog 点击按钮的 url scheme
     *
     * @return 是否处理
     */
    public boolean handleScheme(String scheme) {
        // Only strings with this prefix are handled: the dialog is dismissed first, then the
        // parsed URI is dispatched, and the result is true. Null or any other scheme returns false
        // and leaves the dialog open.
        if (scheme != null && scheme.startsWith("kuwo://")) {
            dismiss();
            UriUtils.dispatch(Uri.parse(scheme));
            return true;
        }
        return false;
    }


    /**
     * Hook for subclasses, called right after super.show, and only when the helper allows the
     * show.
     */
    protected void onShown() {

    }

    /**
     * 录音状态切换时回调，子类可重写该方法
     */
    public void onRefresh() {
        // do nothing
    }

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so record toggles
     * reach onRefresh only while the dialog is in a window.
     */
    private RecordListener lifecycleListener = new RecordListener() {

        @Override
        public void onRecordFinished() {
        }

        @Override
        public void onRecordToggled(boolean isStart) {
            // Both start and stop lead to the same refresh; isStart is not passed on.
            onRefresh();
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ModuleFacade.impl.applyDialogStyle(this);
        EventBus.getInstance().register(SentinelHolder.RECORD_OBSERVER, this.lifecycleListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ModuleFacade.impl.onDialogCancel(this);
        EventBus.getInstance().unregister(SentinelHolder.RECORD_OBSERVER, this.lifecycleListener);
    }

    @Override
    public void show() {
        // When the helper refuses, nothing is shown, the shown hook does not run, and onShown is
        // not called. The hidden hook runs in dismiss.
        if (FixMainActivityDialogShowHelper.canDialogShow(this.getContext(), this)) {
            ModuleFacade.impl.onDialogShown(this);
            super.show();
            onShown();
        }
    }

}
