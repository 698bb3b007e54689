package logfile;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.UrlConfig;
import cn.zenrevik.base.util.UrlManagerUtils;

/**
 * The app's log files as feedback uploads them: their folder, the name of the package made of
 * them, and the address where the uploaded package can be looked at.
 */
public final class LogFileHelper {

    private LogFileHelper() {
    }

    /** The folder the app's log writer (Logger) writes to. */
    public static String getLogDir() {
        return DeviceUtils2.getLogPath();
    }

    /**
     * A new name for the package of the logs in dir: "log_", the device id and the time, then "_"
     * and tag when one is given.
     */
    public static String getLogName(String dir, String tag) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = "log_" + DeviceInfo.getDeviceId() + "_" + time;
        return TextUtils.isEmpty(tag) ? name : name + "_" + tag;
    }

    /** Where the package uploaded under name can be looked at, for the QR code. */
    public static String buildQrUrl(String name) {
        return UrlConfig.url("/api/log/view") + "?name=" + UrlManagerUtils.getEncodedParam(name);
    }
}
