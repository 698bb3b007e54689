/*
 * Lets the user upload the app's log directory as a zip and shows a QR code built from the same
 * output name. A tap on the upload bar goes ahead only when this dialog and UploadManager are both
 * idle and the network is up. It then raises the uploading flag in both places, resets the bar and
 * logs screen sizes. Next it configures a LogPackager from ServiceLocator and, on KwThreadPool,
 * submits it with report params from an EventBus task. The UploadCallback clears both flags,
 * updates the bar and, on a non-empty reply, deletes the zip and shows a log id parsed from the
 * reply. Dismissal drops qrImage and uploadBar, which is why late callbacks check them for null.
 */
package app.feedback;

import logpack.LogPackager;
import fileupload.UploadCallback;
import fileupload.UploadRequest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.skin.SkinManager;
import upload.UploadManager;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.NetworkStatus;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.KwBaseDialog;
import cn.zenrevik.kwmusiccar.ui.widget.UploadBar;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import network.NetworkClient;

import logging.Logger;

import logfile.LogFileHelper;

import qrcode.QrCodeLoader;

import user.UserInfo;

import event.EventBus;

import app.activity.ToastUtil;

import qrcode.QrCodeInfo;

import service.ServiceLocator;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackDialog extends KwBaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private TextView feedbackText;

    private ImageView closeButton;

    private ImageView qrImage;

    private UploadBar uploadBar;

    private View restrictionCover;

    private TextView promptText;

    private TextView logIdText;

    private TextView logTimeText;

    private View logInfoView;

    private View divider;

    /**
     * Written by the upload callbacks and by packLogs as well as the click handler. It is volatile
     * so the click check sees their reset from whatever thread they ran on.
     */
    private volatile boolean uploading;

    /**
     * Read only in onShow, so it must be set before show() to trigger an automatic upload.
     */
    private boolean autoUpload;

    /**
     * Kept so the theme code can check that the hosting Activity is not finishing.
     */
    private Context context;

    public FeedbackDialog(@NonNull Context context) {
        this(context, 0);
    }

    public FeedbackDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Back can close the dialog but a touch outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    /**
     * Re-runs the theme so colors follow the current SkinManager day or night mode.
     */
    @Override
    public void onRefresh() {
        applyWindowTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        logInfoView = findViewById(R.id.feed_back_log_info);
        // The id and time views are looked up inside the log-info container rather than the whole
        // dialog.
        logIdText = logInfoView.findViewById(R.id.feed_back_log_id);
        logTimeText = logInfoView.findViewById(R.id.feed_back_log_time);
        feedbackText = findViewById(R.id.tv_feed_back);
        closeButton = findViewById(R.id.feed_back_close);
        qrImage = findViewById(R.id.feed_back_qr_image);
        uploadBar = findViewById(R.id.feed_back_upload_bar);
        divider = findViewById(R.id.divider);
        setOnDismissListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        promptText = findViewById(R.id.feed_back_prompt);
        uploadBar.showUploadLog();
        // Directory and name are computed once per onCreate. The same name feeds the zip (name +
        // ".zip") and the QR URL, so both refer to one upload.
        final String logDir = LogFileHelper.getLogDir();
        final String outputName = LogFileHelper.getLogName(logDir, null);
        uploadBar.setOnClickListener(new View.OnClickListener() {

            // Sets the bar to 0 of 1 so it shows an empty, determinate progress before packing. It
            // also writes the screen sizes to the log.
            private void prepareUpload() {
                if (uploadBar != null) {
                    uploadBar.updateProgress(0L, 1L);
                }
                logDisplayMetrics();
            }

            // Builds a request on the shared HTTP client with a callback. Params are built, the
            // old log info hidden and the package submitted inside one EventBus task, in that
            // order.
            private void uploadPackage(LogPackager packager) {
                final UploadRequest request = new UploadRequest();
                request.client = NetworkClient.instance().getClient();
                request.callback = new UploadCallback() {
                    @Override
                    public void onFailure(String filePath) {
                        // Both flags are cleared so a new upload can start from this dialog or
                        // anywhere else that checks UploadManager.
                        uploading = false;
                        UploadManager.instance.setUploading(uploading);
                        if (uploadBar != null) {
                            uploadBar.showResult(false);
                        }
                    }

                    @Override
                    public void onProgress(long curly, long total) {
                        if (uploadBar != null) {
                            uploadBar.updateProgress(curly, total);
                        }
                    }

                    @Override
                    public void onSuccess(String filePath, int code, String result) {
                        uploading = false;
                        UploadManager.instance.setUploading(uploading);
                        // Only a non-empty reply counts. With an empty reply the zip is kept and
                        // the bar shows a failed result.
                        if (TextUtils.isEmpty(result)) {
                            if (uploadBar != null) {
                                uploadBar.showResult(false);
                            }
                        } else {
                            // The local zip is removed only after the server replied with content.
                            FileUtils.deleteFile(filePath);
                            if (uploadBar != null) {
                                uploadBar.showResult(true);
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String data = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    // The log id is the text between the last slash and the last
                                    // "_decode". For example, data "x/y/12345_decode.zip" gives
                                    // start 3 and end 9, so the id is "12345". If "_decode" came
                                    // before that slash, substring would throw and the catch below
                                    // would leave the view unchanged.
                                    int start = data.lastIndexOf("/");
                                    int end = data.lastIndexOf("_decode");
                                    if (start != -1 && end != -1) {
                                        String logId = data.substring(start + 1, end);
                                        showLogInfo(true, logId);
                                    } else {
                                        // Reached when either marker is missing; the raw data is
                                        // shown after a failure prefix.
                                        showParseError(data);
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                };
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        request.params = buildReportParams();
                        // Hidden before submitting so an id from an earlier upload is not left on
                        // screen during this one.
                        showLogInfo(false, "");
                        packager.submit(request);
                    }
                });
            }

            // Without a registered LogPackager, nothing is uploaded and both flags are cleared so
            // the bar can be tapped again. Otherwise the log directory is zipped under
            // outputName.zip and uploaded off the calling thread.
            private void packLogs(String logDir, String outputName) {
                LogPackager packager = ServiceLocator.get(LogPackager.class);
                if (packager != null) {
                    packager.setSource(logDir);
                    packager.setOutputName(outputName + ".zip");
                    KwThreadPool.execute(() -> uploadPackage(packager));
                } else {
                    uploading = false;
                    UploadManager.instance.setUploading(uploading);
                }
            }

            @Override
            public void onClick(View v) {
                // Ignores repeat taps while this dialog's own upload is running.
                if (uploading) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtil.show("网络异常，请检查网络或wifi设置");
                    return;
                }
                // UploadManager's flag is shared, so this catches an upload started elsewhere in
                // the app.
                if (UploadManager.instance.isUploading()) {
                    ToastUtil.show("已经在后台上传xlog了");
                    return;
                }
                // Both flags are raised before any work starts, so taps during packing are
                // rejected by the checks above.
                uploading = true;
                UploadManager.instance.setUploading(uploading);
                promptText.setVisibility(View.GONE);
                NetworkClient.instance().runTask(() -> prepareUpload(), () -> packLogs(logDir, outputName));
            }
        });
        // The bitmap is set only when it exists and is not recycled. Any failure while setting it
        // is swallowed and leaves the image empty.
        QrCodeLoader.load(LogFileHelper.buildQrUrl(outputName), new QrCodeLoader.Callback() {
            @Override
            public void onLoaded(QrCodeInfo qrCode) {
                if (qrCode != null && qrImage != null) {
                    Bitmap bitmap = qrCode.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            qrImage.setImageBitmap(bitmap);
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }
        });
        setOnShowListener(this);
        // On unsupported network types the upload controls are hidden but the QR code still loads.
        if (!isUploadSupported()) {
            uploadBar.setVisibility(View.GONE);
            promptText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        restrictionCover = findViewById(R.id.cover_restriction);
        View speedCoverClose = findViewById(R.id.speed_cover_close);
        // The close view may be absent from the layout, hence the null check.
        if (speedCoverClose != null) {
            speedCoverClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Removing the listener and the references means taps after dismissal do nothing and upload
     * callbacks skip the bar.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        qrImage = null;
        uploadBar.setOnClickListener(null);
        uploadBar = null;
    }

    /**
     * The click is posted so it runs after the show finishes. It then goes through the same checks
     * as a manual tap.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (autoUpload) {
            if (uploadBar != null) {
                uploadBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadBar != null) {
                            uploadBar.performClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Twelve identity, app and device fields sent as form params with the upload.
     */
    private HashMap<String, String> buildReportParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserInfo.getUid());
        params.put("cid", UserInfo.getCid());
        params.put("appUid", UserInfo.getAppUid());
        params.put("ip", UserInfo.getIp());
        params.put("source", DeviceInfo.SOURCE);
        params.put("channel", DeviceUtils2.getChannel());
        params.put("version", DeviceInfo.VERSION);
        params.put("deviceId", DeviceInfo.getDeviceId());
        params.put("uname", UserInfo.getUname());
        params.put("loginId", UserInfo.getLoginId());
        params.put("sid", UserInfo.getLoginId());
        params.put("device", UserInfo.getDevice());
        return params;
    }

    /**
     * getMetrics gives the area available to the app and getRealMetrics the full display. One
     * metrics object is reused, so the first values are copied out before the second call
     * overwrites them. Each value stays "unknown" when there is no active MainActivity, window
     * manager or display.
     */
    private void logDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        String[] physicalResolution = new String[] {"unknown", "unknown"};
        String[] displayResolution = new String[] {"unknown", "unknown"};
        Activity activity = MainActivity.getActiveInstance();
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(metrics);
                    displayResolution[0] = metrics.widthPixels + "";
                    displayResolution[1] = metrics.heightPixels + "";
                    display.getRealMetrics(metrics);
                    physicalResolution[0] = metrics.widthPixels + "";
                    physicalResolution[1] = metrics.heightPixels + "";
                }
            }
        }
        Logger.instance.log("DeviceInfo", "display_resolution_w: " + displayResolution[0] + ", display_resolution_h: " + displayResolution[1]);
        Logger.instance.log("DeviceInfo", "physical_resolution_w: " + physicalResolution[0] + ", physical_resolution_h: " + physicalResolution[1]);
    }

    private boolean isUploadSupported() {
        // log upload is hidden on network types 4 and 8
        return (NetworkStatus.getType() != 4) && (NetworkStatus.getType() != 8);
    }

    /**
     * Posted to the view's thread because it is called from the upload callback. The time text is
     * left as it was.
     */
    private void showParseError(final String result) {
        if (logInfoView != null) {
            logInfoView.post(new Runnable() {
                @Override
                public void run() {
                    logInfoView.setVisibility(View.VISIBLE);
                    logIdText.setText("日志编号解析失败：" + result);
                }
            });
        }
    }

    /**
     * Called with false before submitting to hide the block, and with true and the parsed id after
     * success. The time is formatted when the posted runnable runs.
     */
    private void showLogInfo(final boolean visible, final String logId) {
        if (logInfoView != null) {
            logInfoView.post(new Runnable() {
                @Override
                public void run() {
                    logInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    logTimeText.setVisibility(View.VISIBLE);
                    logIdText.setText("日志编号：" + logId);
                    logTimeText.setText("上传时间：" + new KwDate().format());
                }
            });
        }
    }

    /**
     * A non-Activity context always yields false, so theming then never happens.
     */
    private boolean isActivityAlive() {
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Returns false and changes nothing when the Activity is finishing or there is no window.
     * Otherwise it picks the night or day drawables and colors from SkinManager.
     */
    private boolean applyWindowTheme() {
        if (!isActivityAlive()) {
            return false;
        }
        Window window = getWindow();
        if (window == null) {
            return false;
        }
        if (SkinManager.getInstance().isNightMode()) {
            window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shap_black_dialog));
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.white), feedbackText, logIdText, logTimeText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.white_80), promptText);
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.white_40), divider);
            ViewUtils.setImageRes(R.drawable.icon_button_close, closeButton);
        } else {
            window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shap_white_dialog));
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.black), feedbackText, logIdText, logTimeText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.black_80), promptText);
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.black_40), divider);
            ViewUtils.setImageRes(R.drawable.icon_button_close_white, closeButton);
        }
        return true;
    }

    /**
     * The theme is applied after super.show because Dialog.show runs onCreate on first display, so
     * the views exist only by then.
     */
    @Override
    public void show() {
        super.show();
        applyWindowTheme();
    }
}
