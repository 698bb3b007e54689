/*
 * Builds and shows the app's dialogs from static calls. Each entry that shows something first
 * resolves a usable activity through activityOf, unwrapping the given context or else falling back
 * to the active main screen. Without one, it shows nothing. Plain text dialogs are built by
 * showButtons on a platform AlertDialog themed by builder. The other entries create the app's own
 * dialog classes, show them and return them. Many public names only forward to another entry, and
 * the playback pickers change player or preference state as soon as a row is tapped, then close.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import account.PlayerManager;
import app.activity.PlayController;
import app.activity.QualityOptions;
import app.adapter.QualityAdapter;
import app.adapter.QualityItem;
import app.fm.PlayManager;
import app.model2.BindResult;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import prefs.PreferenceStore;

/**
 * The app's dialogs, each shown on an activity: the given one, else the active main screen.
 * Plain confirm dialogs report their buttons to an OnClickListener as DialogInterface.BUTTON_*;
 * the others open the app's own dialog classes.
 */
public final class DialogUtils {

    /** Told whether a quality change took effect. */
    public interface ResultCallback {
        /**
         * Called once for each pick in showQualityDialog. It gets true for an ordinary quality,
         * and for the spatial entry it gets whatever enableUltimateSound returned.
         */
        void onResult(boolean success);
    }

    /** The quality of the "至臻2.0" (spatial) entry of the quality list. */
    private static final int SPATIAL_QUALITY = 10000;
    /**
     * Speeds offered by showPlaybackSpeedDialog in this order; a row's index is an index into this
     * array.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /**
     * Skip lengths in seconds offered by showSkipTimeDialog; 0 means no skip, and each is offered
     * only when shorter than the chapter.
     */
    private static final int[] SKIP_SECONDS = {0, 15, 30, 60, 90};

    /**
     * Only static helpers; no instances are made.
     */
    private DialogUtils() {
    }

    // ---- plumbing ----

    private static Activity activityOf(Context context) {
        // Walks down the wrapper chain, so a themed wrapper around an activity resolves to that
        // activity. An application context ends on a base that is not a wrapper, and a null
        // context skips the loop; both then fall back to the active main screen.
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        Activity activity = c instanceof Activity ? (Activity) c : MainActivity.getActiveInstance();
        // A finishing or destroyed activity can no longer host a window, so it counts as none.
        // Callers other than openMainPageFrom then show nothing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    private static AlertDialog.Builder builder(Activity activity, boolean light) {
        // light forces the light alert theme; otherwise the dark theme is used only while the skin
        // is in night mode.
        boolean night = !light && SkinManager.getInstance().isNightMode();
        return new AlertDialog.Builder(activity, night ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    private static Dialog showButtons(Context context, boolean light, CharSequence title, CharSequence message,
                                      String positive, String negative, String neutral,
                                      DialogInterface.OnClickListener listener) {
        // With no usable activity nothing is built, and null goes back to the caller, which must
        // allow for it.
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder builder = builder(activity, light).setMessage(message);
        // A null or empty title leaves the title area out.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // Each button is added only when its label is non-null. All of them share the one
        // listener, which tells them apart by its which argument.
        if (positive != null) {
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, listener);
        }
        // show() creates the dialog's views, so the message view can be looked up only after this
        // call.
        AlertDialog dialog = builder.show();
        // links in the message (e.g. the privacy policy's) open when tapped
        if (message instanceof Spanned) {
            // A plain String carries no spans, so the movement method is set only for Spanned
            // messages, and only when the platform message view is found.
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        return dialog;
    }

    public static void dismiss(DialogInterface dialog) {
        // A Dialog is dismissed only while it is showing; any other DialogInterface is dismissed
        // directly, and null is ignored.
        if (dialog instanceof Dialog) {
            Dialog d = (Dialog) dialog;
            if (d.isShowing()) {
                try {
                    d.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window was already gone with its activity
                }
            }
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(DialogInterface dialog) {
        // Same as dismiss.
        dismiss(dialog);
    }

    // ---- confirm dialogs ----

    /** Two buttons; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message, String positive,
                                           String negative, DialogInterface.OnClickListener listener) {
        // light is false, so the dialog follows the skin's night mode; no neutral button is added.
        return showButtons(context, false, title, message, positive, negative, null, listener);
    }

    /** One button; the listener gets BUTTON_POSITIVE. */
    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message, String positive,
                                           DialogInterface.OnClickListener listener) {
        // negative and neutral are null here, so the positive button is the only one.
        return showButtons(context, false, title, message, positive, null, null, listener);
    }

    public static Dialog showTextButtonsDialog(Context context, CharSequence title, CharSequence message,
                                               String positive, String negative,
                                               DialogInterface.OnClickListener listener) {
        // Same as the two-button showConfirmDialog; showDialog and showConfirmDialogWithNegative
        // below forward the same way.
        return showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message, String positive,
                                    String negative, DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static Dialog showConfirmDialogWithNegative(Context context, CharSequence title, CharSequence message,
                                                       String positive, String negative,
                                                       DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, title, message, positive, negative, listener);
    }

    /** Two buttons in the day colours whatever the skin. */
    public static Dialog showSimpleWhiteDialog(Context context, CharSequence title, CharSequence message,
                                               String positive, String negative,
                                               DialogInterface.OnClickListener listener) {
        // light is true, so night mode does not darken this dialog.
        return showButtons(context, true, title, message, positive, negative, null, listener);
    }

    public static Dialog showAlertDialog(Context context, CharSequence title, CharSequence message, String positive,
                                         DialogInterface.OnClickListener listener) {
        // Same as the one-button showConfirmDialog, as is showTipDialog below.
        return showConfirmDialog(context, title, message, positive, listener);
    }

    public static Dialog showTipDialog(Context context, CharSequence title, CharSequence message, String positive,
                                       DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, title, message, positive, listener);
    }

    /**
     * The tip with the link below it, and up to three buttons (null ones are left out); the
     * listener gets BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    public static Dialog showThreeButtonDialog(Context context, CharSequence title, String url, CharSequence tip,
                                               String positive, String negative, String neutral,
                                               DialogInterface.OnClickListener listener) {
        // A null or empty url leaves the tip unchanged; otherwise the url goes on its own line,
        // e.g. tip "Terms" and url "u" give "Terms\nu". That join yields a plain String, so
        // showButtons sees no spans in that case.
        CharSequence message = url == null || url.isEmpty() ? tip : tip + "\n" + url;
        return showButtons(context, false, title, message, positive, negative, neutral, listener);
    }

    /** One "确定" button that runs the action. */
    public static Dialog showPendingActionDialog(Context context, CharSequence title, CharSequence message,
                                                 final Runnable action) {
        // The button is labelled 确定 and passed as the positive button.
        return showConfirmDialog(context, title, message, "确定", (dialog, which) -> {
            // The dialog closes first and the action runs after; a null action only closes it.
            dismiss(dialog);
            if (action != null) {
                action.run();
            }
        });
    }

    // ---- text dialogs ----

    /** A title and a long, scrolling text with one closing button that runs the action. */
    public static Dialog showLongTextDialog(Context context, String title, String content, String positive,
                                            Runnable action) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // The title is given to the dialog as its intro text, and the action is tied to its
        // positive button.
        LongTextDialog dialog = new LongTextDialog(activity);
        dialog.setIntroText(title);
        dialog.setMessage(content);
        dialog.setPositiveText(positive);
        dialog.setPositiveAction(action);
        dialog.show();
        return dialog;
    }

    public static Dialog showContentDialog(Context context, String title, String content, String positive,
                                           Runnable action) {
        // Same as showLongTextDialog, as is showSimpleDialog below.
        return showLongTextDialog(context, title, content, positive, action);
    }

    public static Dialog showSimpleDialog(Context context, String title, String content, String positive,
                                          Runnable action) {
        return showLongTextDialog(context, title, content, positive, action);
    }

    public static Dialog showSingleButtonDialog(Context context, boolean cancelable, String title, String content,
                                                String positive, Runnable action) {
        // The same long text dialog, then set cancelable or not; this step is skipped when no
        // dialog was shown.
        Dialog dialog = showLongTextDialog(context, title, content, positive, action);
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return dialog;
    }

    /** The app's name and version. */
    public static Dialog showInfoDialog(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // Stays empty when the lookup fails, so the message then shows the label with no version
        // after it.
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        // The title is the application label read through the package manager.
        CharSequence name = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        // With a null listener, the one button simply closes the dialog, as AlertDialog buttons do
        // by default.
        return showConfirmDialog(activity, name, "版本：" + version, "确定", null);
    }

    // ---- web pages ----

    public static Dialog showWebPageDialog(Context context, String title, String url) {
        Activity activity = activityOf(context);
        // A null url shows nothing, just like a missing activity.
        if (activity == null || url == null) {
            return null;
        }
        BigMessageDialog dialog = new BigMessageDialog(activity, title, url);
        dialog.show();
        return dialog;
    }

    public static Dialog showWebDialog(Context context, String title, String url) {
        // Same as showWebPageDialog.
        return showWebPageDialog(context, title, url);
    }

    public static Dialog showRecordNumberDialog(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        RecordNumberQrDialog dialog = new RecordNumberQrDialog(activity);
        dialog.show();
        return dialog;
    }

    public static Dialog showImageAdDialog(Context context, String imageUrl) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // Built with the app's KwDialog style.
        AdPropagationDialog dialog = new AdPropagationDialog(activity, cn.zenrevik.kwmusiccarfxxxxxxx.R.style.KwDialog);
        dialog.show();
        // The image url is passed only after show(), once the dialog is on screen.
        dialog.loadImage(imageUrl);
        return dialog;
    }

    // ---- login and account ----

    public static MobileLoginDialog showLoginDialog(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        MobileLoginDialog dialog = new MobileLoginDialog(activity);
        dialog.show();
        return dialog;
    }

    /** The login dialog opened from a page, which it names as its source. */
    public static MobileLoginDialog showLoginDialogWithMessage(Context context, String source) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        MobileLoginDialog dialog = new MobileLoginDialog(activity, source);
        dialog.show();
        return dialog;
    }

    /** Tells why logging in is needed; "去登录" opens the login dialog. */
    public static Dialog showLoginPrompt(final Context context, CharSequence message) {
        // There is no title. Either button closes the prompt first, and only the positive one then
        // opens the login dialog on the same context.
        return showConfirmDialog(context, null, message, "去登录", "取消", (dialog, which) -> {
            dismiss(dialog);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showLoginDialog(context);
            }
        });
    }

    public static Dialog showLoginTipDialog(Context context, CharSequence message) {
        return showLoginPrompt(context, message);
    }

    /** Binding the car account needs a logged-in user: the prompt leads to the login dialog. */
    public static Dialog showBindDialog(int type) {
        // The context is always the active main screen, whichever screen the caller is on.
        return showLoginPrompt(MainActivity.getActiveInstance(), "绑定账号需要先登录，登录后即可完成绑定");
    }

    public static Dialog showLoginBindDialog(int type) {
        // Same as showBindDialog.
        return showBindDialog(type);
    }

    /** The outcome of binding the car's VIP to the account. */
    public static Dialog showCallbackDialog(BindResult result) {
        // No context is given, so this can only appear on the active main screen, and shows
        // nothing when there is none.
        Activity activity = activityOf(null);
        if (activity == null) {
            return null;
        }
        VipBindDialog dialog = new VipBindDialog(activity, result);
        dialog.show();
        return dialog;
    }

    // ---- paid content ----

    /** Opens the VIP page; the source names the feature that asked for it. */
    public static void openMainPageFrom(Context context, String source) {
        Activity activity = activityOf(context);
        // If the resolved activity is not the main screen, the VIP page opens on the active main
        // screen instead; with neither, nothing happens.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openVipPage(source, false);
        } else if (MainActivity.getActiveInstance() != null) {
            MainActivity.getActiveInstance().openVipPage(source, false);
        }
    }

    /** Opens the charge page of a quality that needs paying for; entry names the quality. */
    public static void showChargeDialog(Context context, Object music, Object entrance, String entry) {
        Activity activity = activityOf(context);
        // Nothing opens without a usable activity.
        if (activity != null) {
            ChargeUtils.openChargePage(activity, entry, false);
        }
    }

    // ---- playback ----

    /** Plays the chosen quality, restarting the current song in it; the spatial "至臻2.0" mode is left first. */
    public static void applyUltimateQuality(int quality) {
        // Spatial mode is switched off before the new quality is set.
        QualityOptions.INSTANCE.disableUltimateSound();
        PlayController.getInstance().setQuality(quality);
        Music music = PlayerManager.getPlayer().getCurrentMusic();
        // A current song, if any, is played again so the quality applies now; with nothing playing
        // only the setting changes.
        if (music != null) {
            PlayController.getInstance().playMusicWithFlag(music, true);
        }
    }

    /** Turns on the spatial "至臻2.0" mode; the callback, if any, is told whether it took effect. */
    public static void applyQualityWithCallback(ResultCallback callback) {
        // The callback gets exactly what enableUltimateSound returned; a null callback drops it.
        boolean success = QualityOptions.INSTANCE.enableUltimateSound();
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /** The play qualities with the current one checked; a choice is applied at once. */
    public static Dialog showQualityDialog(Context context, View anchor, final ResultCallback callback) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // The main qualities come first and the other ones after, so a row index maps straight
        // onto this combined list.
        final List<QualityItem> items = new ArrayList<>(QualityOptions.INSTANCE.getQualityItems());
        items.addAll(QualityOptions.INSTANCE.getOtherQualityItems());
        String[] titles = new String[items.size()];
        // -1 leaves no row checked; if several items are selected, the last one is checked.
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).title;
            if (items.get(i).selected) {
                checked = i;
            }
        }
        return builder(activity, false).setTitle("音质")
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    // The dialog closes before the quality is applied.
                    dismiss(dialog);
                    int quality = items.get(which).quality;
                    // The spatial entry is recognised by its quality value, not its row. Only that
                    // path can report failure; any other choice reports true once applied.
                    if (quality == SPATIAL_QUALITY) {
                        applyQualityWithCallback(callback);
                    } else {
                        applyUltimateQuality(quality);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                })
                .show();
    }

    public static Dialog showQualityDialog(Context context) {
        // No anchor and no callback, so the result of a pick is not reported.
        return showQualityDialog(context, null, null);
    }

    /** The download qualities of the song; the matcher is told the chosen one. */
    public static Dialog showMusicGateDialog(Context context, Music music, ItemMatcher<QualityItem> matcher) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // When no activity is found, nothing is shown and the matcher is never called.
        DownloadQualityDialog dialog = new DownloadQualityDialog(activity);
        dialog.setDownloadCallback(music, matcher);
        dialog.show();
        return dialog;
    }

    /** A list to pick one entry from, the current one checked; the dialog closes after a pick. */
    public static Dialog showSelectListDialog(Context context, List<QualityAdapter.QualityItem> items, int position,
                                              final BaseListAdapter.OnItemClickListener listener) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // The dialog is titled 清晰度 whatever the items are.
        final ListDialog dialog = new ListDialog(activity, "清晰度");
        dialog.setAdapter(ListDialog.buildAdapter(activity, items, position, (adapter, which) -> {
            // The listener hears of the pick before the dialog closes; with a null listener the
            // pick only closes it.
            if (listener != null) {
                listener.onItemClick(adapter, which);
            }
            dismiss(dialog);
        }));
        dialog.show();
        return dialog;
    }

    public static Dialog showPlaylistChooseDialog(Context context, String currentListName,
                                                  PlaylistChooseDialog.PlaylistSelectListener listener) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        PlaylistChooseDialog dialog = new PlaylistChooseDialog(activity, currentListName, listener);
        dialog.show();
        return dialog;
    }

    public static Dialog showKaraokeDialog(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        KaraokeDialog dialog = new KaraokeDialog(activity);
        dialog.show();
        return dialog;
    }

    /** The offer to keep played songs for offline use, on the active main screen. */
    public static Dialog showActivityDialog() {
        // Like showCallbackDialog, this takes no context, so it appears only on the active main
        // screen.
        Activity activity = activityOf(null);
        if (activity == null) {
            return null;
        }
        PlayCacheDialog dialog = new PlayCacheDialog(activity);
        dialog.show();
        return dialog;
    }

    /** The data limit settings of the given type, on the active main screen. */
    public static Dialog showStyledDialog(int type) {
        Activity activity = activityOf(null);
        if (activity == null) {
            return null;
        }
        // The type is passed unchanged to TrafficDialog.
        TrafficDialog dialog = new TrafficDialog(activity, type);
        dialog.show();
        return dialog;
    }

    /** The audiobook play speeds, the current one checked; the listener is told after a change. */
    public static Dialog showPlaybackSpeedDialog(Context context, final DialogInterface.OnClickListener listener) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        // The current speed is matched by exact float equality, so a speed not in SPEEDS leaves no
        // row checked.
        float current = PlayManager.getInstance().getSpeed();
        String[] titles = new String[SPEEDS.length];
        int checked = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            // Float to string gives labels such as 0.5x, 1.0x and 1.25x.
            titles[i] = SPEEDS[i] + "x";
            if (SPEEDS[i] == current) {
                checked = i;
            }
        }
        return builder(activity, false).setTitle("倍速")
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    // The speed is set before the dialog closes and before the listener runs, so
                    // the listener already sees the new value; which is the index into SPEEDS.
                    PlayManager.getInstance().setSpeed(SPEEDS[which]);
                    dismiss(dialog);
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * How much of the beginning of each chapter of the book to skip, kept per book under
     * "skip_head_" + the book id; choices longer than the chapter are left out.
     */
    public static Dialog showSkipTimeDialog(Context context, final long bookId, int durationMs) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        final List<Integer> seconds = new ArrayList<>();
        for (int s : SKIP_SECONDS) {
            // Example: durationMs 45000 keeps 0, 15 and 30, since 30000 < 45000, and drops 60 and
            // 90. A durationMs of 0 or less keeps nothing and leaves an empty list.
            if (s * 1000 < durationMs) {
                seconds.add(s);
            }
        }
        final String key = "skip_head_" + bookId;
        // The default 0 means no skip. A stored value that is not among the choices offered leaves
        // no row checked.
        int current = PreferenceStore.getInt("appconfig", key, 0);
        String[] titles = new String[seconds.size()];
        int checked = -1;
        for (int i = 0; i < seconds.size(); i++) {
            // 0 gets the no-skip label; any other entry shows its number of seconds inside the
            // skip label.
            titles[i] = seconds.get(i) == 0 ? "不跳过" : "跳过开头" + seconds.get(i) + "秒";
            if (seconds.get(i) == current) {
                checked = i;
            }
        }
        return builder(activity, false).setTitle("跳过片头")
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    // The chosen seconds, not the row index, are stored under the book's key, and
                    // then the dialog closes.
                    PreferenceStore.putInt("appconfig", key, seconds.get(which), true);
                    dismiss(dialog);
                })
                .show();
    }
}
