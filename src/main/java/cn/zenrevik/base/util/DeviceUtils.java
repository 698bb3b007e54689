package cn.zenrevik.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

import feature.FeatureSwitch;
import pref.AppContextHolder;

/**
 * The screen and device the app runs on. Layouts are picked by the shape of the app's window: a
 * window taller than wide is a vertical (portrait) screen. The methods that take a flag and a
 * context measure that context's window when the flag is true, else the whole display.
 * <p>
 * The plain build is the car build: it is neither the pad nor the TV version and has none of the
 * models' layout quirks (text icons, hidden logo, short titles, simple mode...).
 */
public class DeviceUtils {

    private static Context context() {
        return AppContextHolder.getContext();
    }

    /** Width and height in pixels of the window (window true) or of the whole display. */
    private static Point size(boolean window, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point size = new Point(metrics.widthPixels, metrics.heightPixels);
        if (!window) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
            if (display != null) {
                display.getRealSize(size);
            }
        }
        return size;
    }

    private static Configuration configuration() {
        return context().getResources().getConfiguration();
    }

    // Orientation

    public static boolean isVerticalLayout(boolean window, Context context) {
        Point size = size(window, context);
        return size.y > size.x;
    }

    public static boolean isVerticalScreen() {
        return isVerticalLayout(true, context());
    }

    public static boolean isVertical() {
        return isVerticalScreen();
    }

    public static boolean isPortrait() {
        return isVerticalScreen();
    }

    public static boolean isVerticalLayout() {
        return isVerticalScreen();
    }

    public static boolean isPortrait(boolean window, Context context) {
        return isVerticalLayout(window, context);
    }

    public static boolean isVerticalScreen(boolean window, Context context) {
        return isVerticalLayout(window, context);
    }

    public static boolean isLandscape() {
        return !isVerticalScreen();
    }

    public static boolean isLandscape(boolean window, Context context) {
        return !isVerticalLayout(window, context);
    }

    public static boolean isHorizontalScreen(boolean window, Context context) {
        return !isVerticalLayout(window, context);
    }

    public static boolean isHorizontalLayout(boolean window, Context context) {
        return !isVerticalLayout(window, context);
    }

    public static boolean isPad(boolean window, Context context) {
        return !isVerticalLayout(window, context);
    }

    /** Key of the per-screen theme values (colors, backgrounds): 1 portrait, 0 landscape. */
    public static int getDeviceType() {
        return isVerticalScreen() ? 1 : 0;
    }

    public static int getScreenType() {
        return getDeviceType();
    }

    // Size

    /** A screen whose shorter side is at least 720dp, such as a wide car screen. */
    public static boolean isLargeScreen(boolean window, Context context) {
        Point size = size(window, context);
        float density = context.getResources().getDisplayMetrics().density;
        return Math.min(size.x, size.y) / density >= 720;
    }

    public static boolean isLargeScreen() {
        return isLargeScreen(true, context());
    }

    public static boolean isGrand() {
        return isLargeScreen();
    }

    public static boolean isGrandScreen() {
        return isLargeScreen();
    }

    public static boolean isBigWindow() {
        return isLargeScreen();
    }

    public static boolean isGridMode(boolean window, Context context) {
        return isLargeScreen(window, context);
    }

    /** At least twice as wide as high. */
    public static boolean isWideScreen(boolean window, Context context) {
        Point size = size(window, context);
        return size.x >= 2 * size.y;
    }

    public static boolean isWideLayout(boolean window, Context context) {
        return isWideScreen(window, context);
    }

    public static boolean isNarrowScreen() {
        return configuration().screenWidthDp < 600;
    }

    public static boolean isCompactScreen() {
        return configuration().screenHeightDp < 480;
    }

    public static boolean isCompactMode() {
        return isCompactScreen();
    }

    /** The window takes at most half of the display's width, as in split screen. */
    public static boolean isHalfScreen() {
        Context context = context();
        return 2 * size(true, context).x <= size(false, context).x;
    }

    public static boolean is4K() {
        Point size = size(false, context());
        return Math.max(size.x, size.y) >= 3840;
    }

    // Device

    public static boolean isTvVersion() {
        return (configuration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTouchDevice() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static boolean isTablet() {
        return false;
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean hasFeature(int feature) {
        return FeatureSwitch.isEnabled(feature);
    }

    public static boolean isFreeOrientation() {
        return false;
    }

    public static boolean useTextIcons() {
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isMiniPlayerDisabled() {
        return false;
    }

    public static boolean isSmallPlayControlHidden() {
        return false;
    }

    public static boolean isShortTitleDevice() {
        return false;
    }

    public static boolean isHideLogo() {
        return false;
    }

    /** The plain build keeps the status bar; its full-screen mode never changes. */
    public static boolean isFullScreen() {
        return false;
    }

    public static boolean isFullscreen() {
        return isFullScreen();
    }

    /** Nothing is kept: the full-screen mode never changes, so the listener is never due. */
    public static void addFullScreenListener(Runnable listener) {
    }

    public static void addFullscreenCallback(Runnable callback) {
        addFullScreenListener(callback);
    }

    /** Lays an activity's content under a see-through status bar; other contexts have no window. */
    public static void setStatusBarTransparent(boolean transparent, Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setStatusBarColor(transparent ? Color.TRANSPARENT : Color.BLACK);
        }
    }

    /** Whether a network is connected; with any false only an unmetered one counts. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(boolean any, Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && (any || !manager.isActiveNetworkMetered());
    }

    /** Whether this process is the one named after the package, the app's main process. */
    public static boolean isPackageProcess(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName.equals(packageName);
                }
            }
        }
        return false;
    }
}
