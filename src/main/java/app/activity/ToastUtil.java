/*
 * Central toast entry point. show and postToast defer to an EventBus task that calls
 * showToastIfAllowed. That method consults the replaceable toastShowChecker, builds a toast on the
 * application context with the replaceable toastFactory, and passes it to showToast. showToast
 * hooks the toast's handler from API 25 on and swallows errors from show. showCustomToast instead
 * puts a full-screen transparent dialog, styled for the day or night skin, on the top activity and
 * dismisses it after a delay or on a tap.
 */
package app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import event.EventBus;
import app.skin.SkinManager;

/**
 * 吐司类
 */
public class ToastUtil {

    public interface ToastClickListener {
        void onClick(View view);
    }

    public interface ToastFactory {
        @Nullable
        Toast create(@NonNull Context context, @Nullable String text);
    }

    /**
     * Replaceable; a null checker lets every toast through in showToastIfAllowed.
     */
    public static ToastShowChecker toastShowChecker = new ToastShowChecker() {
        @Override
        public boolean shouldShow(boolean bForce) {
            return ToastShowPolicy.shouldShowToast(this, bForce);
        }
    };

    /**
     * Replaceable. When it is null, showToastIfAllowed shows nothing, and showToastWithFactory
     * falls back to the posted path, which then shows nothing either.
     */
    public static ToastFactory toastFactory = new ToastFactory() {
        @Override
        public Toast create(@NonNull Context context, @Nullable String text) {
            return DefaultToastFactory.createToast(this,context,text);
        }
    };

    public interface ToastShowChecker {
        boolean shouldShow(boolean bForce);
    }


    /**
     * Runs later as an EventBus task, not inline.
     */
    public static void postToast(final String msg, final boolean bForce) {
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                showToastIfAllowed(msg, bForce);
            }
        });
    }

    /**
     * Dismisses only while the activity is alive and the dialog is still showing, so the timed
     * dismissal and the tap dismissal can both fire. Exceptions from dismiss are printed and
     * ignored.
     */
    private static void dismissDialog(Dialog d, Activity activity) {
        if (d == null) {
            return;
        }

        if (activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()) {
            if (d.isShowing()) {
                try {
                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static void showToast(Toast toast) {
        // The handler hook is applied only from API 25 (N_MR1) on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ToastHook.hookToast(toast);
        }
        try {
            toast.show();
        } catch (Exception e) { }

    }

    /**
     * Shows immediately on the given context and skips the show checker. Without a context or a
     * factory, it falls back to the posted forced path, which does consult the checker.
     */
    public static void showToastWithFactory(Context context, String msg) {
        if(context != null && toastFactory != null) {
            Toast toast = toastFactory.create(context, msg);
            if (toast != null) {
                showToast(toast);
            }
            return;
        }
        postToastForced(msg);
    }

    public static void show(String msg) {
        postToast(msg, false);
    }

    public static void show(String msg, boolean bForce) {
        postToast(msg, bForce);
    }

    /**
     * Forced: under the default policy it shows even when the main activity is hidden, but the
     * preference can still block it.
     */
    public static void postToastForced(final String msg) {
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                showToastIfAllowed(msg, true);
            }
        });
    }

    /**
     * The checker runs before the factory. The toast uses the application context, so no activity
     * is needed.
     */
    public static void showToastIfAllowed(String msg, boolean bForce) {
        if(toastShowChecker != null && !toastShowChecker.shouldShow(bForce)) {
            return;
        }
        if(toastFactory == null) {
            return;
        }
        Context context = KwApp.getInstance();
        Toast toast = toastFactory.create(context, msg);
        if (toast != null) {
            showToast(toast);
        }
    }



    /**
     * 显示自定义Toast
     */
    public static void showCustomToast(int duration, String message, final ToastClickListener listener) {
        // Needs a live top activity to host the dialog; otherwise nothing is shown.
        final Activity activity = ActivityLifecycleHub.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View contentView = activity.getLayoutInflater().inflate(R.layout.custom_toast_layout, null);
        final TextView tvToast = contentView.findViewById(R.id.text_message);
        tvToast.setText(message);
        final RelativeLayout content = contentView.findViewById(R.id.rl_content);
        final ImageView imageView = contentView.findViewById(R.id.img_right);

        final TextView tvSetting = contentView.findViewById(R.id.text_setting);
        // The day and night skins give the same views a different text colour, background shape
        // and arrow icon.
        if (!SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1),
                    tvToast, tvSetting);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_toast_white),
                    content);
            ViewUtils.setImageResource(R.drawable.traffic_right_icon_black_alpha, imageView);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1),
                    tvToast, tvSetting);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_toast),
                    content);
            ViewUtils.setImageResource(R.drawable.traffic_right_icon_white_apha, imageView);
        }

        // Shown as a dialog, so its views can receive the click listeners set below.
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);

        dialog.setContentView(contentView);
        dialog.setCancelable(true);

        //设置全屏
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            // Match parent in both directions, so the whole screen belongs to contentView, whose
            // click closes the dialog.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
        dialog.show();
        // duration is passed to postDelayed as the delay before the automatic dismissal.
        EventBus.getInstance().postDelayed(duration, new EventBus.Task() {
            @Override
            public void call() {
                dismissDialog(dialog, activity);
            }
        });
        // A tap anywhere on the layout dismisses the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog, activity);
            }
        });
        // 如果有点击事件，则设置点击事件
        if (listener != null) {
            // With a listener, a tap on the content panel calls it first and then dismisses.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismissDialog(dialog, activity);
                }
            });
        }

    }
}
