package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.LoginDialogPatternUtil;
import app.activity.ToastUtil;
import app.model2.VipInfo;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.MainFragment;
import logging.Logger;
import navigation.NavManager;

/**
 * Entries the top bars and the mine page jump through: home, the search, recent and collection
 * pages (opened by their deep links, with the source path they were reached from), and the VIP and
 * pay pages. Billing is not rebuilt here: the VIP and pay entries open the web pay page at the
 * server's VIP address (or the link given), which answers; without one they say paying is not available.
 */
public final class ChargeUtils {

    private static final String TAG = "ChargeUtils";
    private static final String PAGES = "content://cn.zenrevik.kwmusiccar.ui.";

    private ChargeUtils() {
    }

    /** Back to the main page, closing the pages above it. */
    public static void goHome(Context context) {
        NavManager.popBackStackTo(MainFragment.class, false);
    }

    /** Opens the search page afresh. */
    public static void clearSearchCache() {
        openPage("fragment.SearchFragment", null);
    }

    /** Opens the recently played page. */
    public static void clearCache() {
        openPage("fragment.RecentListFragment", null);
    }

    /** Opens the collection page, reached from the given source path. */
    public static void setSourcePath(String path) {
        openPage("fragment.MyCollectionFragment", path);
    }

    /** Opens the relax page, reached from the given source path. */
    public static void logSourcePath(String from, String path) {
        openPage("relax.RelaxFragment", path);
    }

    /** The hidden entry of the about page: turns on the log upload entry. */
    public static void triggerEasterEgg() {
        FeatureUtils.enableLogUpload();
        ToastUtil.show("日志上传已开启");
    }

    private static void openPage(String page, String sourcePath) {
        String uri = PAGES + page;
        if (!TextUtils.isEmpty(sourcePath)) {
            try {
                uri += "/" + Uri.encode(new JSONObject().put("keySchemePath", sourcePath).toString());
            } catch (JSONException e) {
                Logger.w(TAG, "openPage " + e.getMessage());
            }
        }
        NavManager.navigateToUri(Uri.parse(uri));
    }

    // ---- VIP and pay pages: the web pay page; no purchase is made in the app ----

    public static void openVip(Activity activity, int type, String from, boolean fromPlay) {
        Logger.i(TAG, "openVip type:" + type + " from:" + from);
        VipInfo vip = LoginDialogPatternUtil.INSTANCE.getVipInfo();
        openPayPage(activity, vip == null ? null : vip.getUrl(), from, fromPlay);
    }

    public static void openVipCenter(Activity activity, String from, int type) {
        openVip(activity, type, from, false);
    }

    public static void openVipPage(Activity activity, String from) {
        openVip(activity, 0, from, false);
    }

    public static void openVipPageFrom(Activity activity, String from, boolean fromPlay) {
        openVip(activity, 0, from, fromPlay);
    }

    public static void openChargePage(Activity activity, String from, boolean fromPlay) {
        openVip(activity, 0, from, fromPlay);
    }

    /** Buying a digital album. */
    public static void openCharge(Activity activity, AlbumInfo albumInfo) {
        Logger.i(TAG, "openCharge album:" + (albumInfo == null ? null : albumInfo.getName()));
        ToastUtil.show("暂不支持购买");
    }

    public static void openVipPage(Activity activity, String from, int type) {
        openVip(activity, type, from, false);
    }

    public static void openVipPage(Activity activity, boolean fromPlay) {
        openVip(activity, 0, null, fromPlay);
    }

    public static void openVipPageWithTag(Activity activity, String from, boolean fromPlay) {
        openVip(activity, 0, from, fromPlay);
    }

    public static void openChargePage(Activity activity, boolean fromPlay) {
        openVip(activity, 0, null, fromPlay);
    }

    public static void openSuperVip(Activity activity, String from, boolean fromPlay) {
        openVip(activity, 0, from, fromPlay);
    }

    public static void openSuperVipPage(Activity activity, String from) {
        openVip(activity, 0, from, false);
    }

    /** The book VIP, for audio books. */
    public static void openBookVip(Activity activity, boolean fromPlay) {
        openVip(activity, 0, "bookvip", fromPlay);
    }

    /** The VIP a book chapter that is playing needs. */
    public static void openTsVip(Music music) {
        openVip(null, 0, "tsvip:" + (music == null ? null : music.musicRid), true);
    }

    /** A pay page at the given address (a limited-free play's pay link, say). */
    public static void openPayPage(Activity activity, String url, String from, boolean fromPlay) {
        Logger.i(TAG, "openPayPage url:" + url + " from:" + from);
        Activity host = activity != null ? activity : MainActivity.getActiveInstance();
        if (TextUtils.isEmpty(url) || host == null) {
            ToastUtil.show("暂不支持购买");
            return;
        }
        WebJumpUtils.startWebActivity(host, intent -> intent.putExtra("key_url", url));
    }

    public static void openPayUrl(Activity activity, String url, String from, boolean fromPlay) {
        openPayPage(activity, url, from, fromPlay);
    }

    public static void openUrl(String url) {
        openPayPage(null, url, null, false);
    }

    public static void jumpToUrl(String url) {
        openUrl(url);
    }

    /** Buying the album of the song that is playing. */
    public static void openAlbumPay(boolean fromPlay) {
        openCharge(null, null);
    }

    public static void openDigitalAlbumPage(Activity activity) {
        openCharge(activity, null);
    }

    /** Free mode (listening paid for by ads): no ad is served here, so it is not available. */
    public static void openFreeMode(Context context) {
        Logger.i(TAG, "openFreeMode");
        ToastUtil.show("暂不支持免费模式");
    }

    /** Set while an album's pay dialog is up; the stand-in shows none, so it stays false. */
    public static boolean chargePending;

    /** Set when the pay state may have changed; the player refreshes it before taking focus. */
    public static boolean needsRefresh;

    public static void refresh() {
        needsRefresh = false;
        Logger.i(TAG, "refresh");
    }

    public static void backToHome(Activity activity) {
        goHome(activity);
    }

    public static void showChargeDialog(Activity activity, AlbumInfo albumInfo) {
        openCharge(activity, albumInfo);
    }

    /** A VIP book: its chapters need the book VIP. */
    public static void handleVip(Activity activity, boolean fromPlay) {
        openBookVip(activity, fromPlay);
    }

    /** The super VIP entry of a quality dialog, reached from the given event. */
    public static void recordEvent(Activity activity, String from, boolean fromPlay) {
        openSuperVip(activity, from, fromPlay);
    }

    /** A song that could not be cached because it is not paid for. */
    public static void onChargeFailed(Music music, boolean fromPlay) {
        Logger.i(TAG, "onChargeFailed rid:" + (music == null ? null : music.musicRid));
        needsRefresh = true;
        openVip(null, 0, "charge", fromPlay);
    }

    /** A local file whose song is not paid for. */
    public static void onLocalChargeFailed(Music music) {
        onChargeFailed(music, false);
    }
}
