/*
 * Shows a diagnostic screen. On creation it assembles a read-only report of OS, app, account, VIP,
 * device, network and display details into a text field. It then pings a fixed host list in a
 * background job, and when that finishes it replaces the text with the report plus the ping
 * output. Two editable URL rows each open their URL when the matching label is tapped, one through
 * ChargeUtils and one in AdOpenActivity. A listener on the NET_PING event key is attached in
 * onCreate and detached in onDestroy, and its exit callback finishes the activity.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.ActivityUtils;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import logging.Logger;

import app.player.CompositeListener;
import app.player.event.EmptyStateListener;


import device.Q36Util;

import event.EventBus;
import event.EventKeys;

import userinfo.UserInfoHelper;

import prefs.PreferenceStore;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Hosts are pinged one after another in this order by pingAllHosts; each added entry adds one
     * more ping run to the background job.
     */
    private static final String[] pingHosts = {"mobi.musicservice.example", "nmobi.musicservice.example", "mgxhtj.musicservice.example", "nmsublist.musicservice.example", "musicpay.musicservice.example", "search.musicservice.example", "wbd.musicservice.example", "wapi.musicservice.example"};
    private TextView dnsResultView;
    private TextView webResultView;
    private EditText webUrlEdit;
    private EditText resolutionDnsEdit;
    private EditText feedbackInfoEdit;
    private View backView;
    /**
     * An exit callback on the NET_PING key closes this screen.
     */
    private final CompositeListener pingListener = new EmptyStateListener() {
        @Override
        public void onExit() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EventBus.getInstance().attach(EventKeys.NET_PING, pingListener);
        initViews();
    }

    @SuppressLint("StringFormatMatches")
    private void initViews() {
        feedbackInfoEdit = findViewById(R.id.et_feedback_info);
        // A null key listener blocks typing, while setTextIsSelectable keeps the report selectable
        // and copyable.
        feedbackInfoEdit.setKeyListener(null);
        feedbackInfoEdit.setTextIsSelectable(true);
        webUrlEdit = findViewById(R.id.ev_open_web);
        webResultView = findViewById(R.id.tv_open_web);
        resolutionDnsEdit = findViewById(R.id.et_resolution_DNS);
        dnsResultView = findViewById(R.id.tv_resolution_DNS);
        backView = findViewById(R.id.iv_back);
        // In portrait the input rows stack vertically.
        if (DeviceUtils.isPortrait()) {
            ((LinearLayout) findViewById(R.id.ll_open_web)).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(R.id.ll_resolution_DNS)).setOrientation(LinearLayout.VERTICAL);
        }
        // Stored preference values; missing entries fall back to the defaults given here, which is
        // -1 for the temporary uid.
        final String clientIp = PreferenceStore.getString("appconfig", "ipdomian_client_ip", "");
        String loginUid = PreferenceStore.getString("", "login_uid", "");
        String loginSid = PreferenceStore.getString("", "login_sid", "");
        String tempSid = PreferenceStore.getString("", "temporary_pay_sid", "");
        long tempUid = PreferenceStore.getLong("", "temporary_pay_uid", -1);
        // The first match wins, so a user who is both super and car VIP is reported as SuperVip;
        // failing all three checks gives NonVip.
        String vipType = UserInfoHelper.isSuperVip() ? "SuperVip" : UserInfoHelper.isCarVip() ? "CarVip" : UserInfoHelper.isBagVip() ? "BagVip" : "NonVip";
        // Clicks go to the two result TextViews and the back icon; the edit fields only hold the
        // URLs that onClick reads.
        ViewUtils.setClickListener(this, dnsResultView, webResultView, backView);
        // Both URL fields are prefilled and stay editable before the matching label is tapped.
        ViewUtils.setText("https://h5app.musicservice.example/apps/vipforcarplayv2/index.html", webUrlEdit);
        String baseUrl = "http://nstool.new1cloud.com/newcdn/dnsTool/query?q=h5app.musicservice.example";
        ViewUtils.setText(baseUrl, resolutionDnsEdit);
        // Declared final so the background job can rebuild the text from it later; each entry is a
        // localized label, a value and CRLF.
        final StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.os_version)).append(Build.VERSION.SDK_INT).append("\r\n")
                .append(getString(R.string.app_version)).append(DeviceInfo.VERSION).append("\r\n")
                .append(getString(R.string.ip_address)).append(clientIp).append("\r\n")
                .append(getString(R.string.user_id)).append(loginUid).append(" - ").append(loginSid).append("\r\n")
                .append(getString(R.string.local_user_id)).append(tempUid).append(" - ").append(tempSid).append("\r\n")
                .append(getString(R.string.vip_type)).append(vipType).append("\r\n")
                .append(getString(R.string.app_uid)).append(DeviceInfo.getAppUid()).append("\r\n")
                .append(getString(R.string.dev_id)).append(DeviceInfo.getDeviceId()).append("\r\n")
                .append(getString(R.string.q36_id)).append(Q36Util.getId()).append("\r\n")
                .append(getString(R.string.mode_type)).append(Build.MODEL).append("\r\n")
                .append(getString(R.string.product)).append(Build.PRODUCT).append("\r\n")
                .append(getString(R.string.package_time)).append("2026-03-16").append("\r\n")
                .append(getString(R.string.network_state)).append(NetworkUtils.getStateName())
                .append(" - ").append(NetworkUtils.getStateDetail()).append("\r\n")
                .append(getString(R.string.cpu_type)).append(Build.CPU_ABI).append("\r\n");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        builder.append(getString(R.string.display_resolution)).append(displayMetrics.widthPixels).append("x")
                .append(displayMetrics.heightPixels).append("\r")
                .append(getString(R.string.physical_resolution));
        // getMetrics above gave the usable area of the default display. getRealMetrics overwrites
        // the same object with the full physical size, so densityDpi, density, scaledDensity, xdpi
        // and ydpi in the density line come from the real metrics.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        builder.append(displayMetrics.widthPixels).append("x").append(displayMetrics.heightPixels);
        // The pixel sizes these two dimension resources resolve to on this device, printed first
        // in the density line.
        int uiWidth = getResources().getDimensionPixelSize(R.dimen.x720);
        int uiHeight = getResources().getDimensionPixelSize(R.dimen.y1280);
        builder.append("\r\n");
        // The density_info string is filled with nine values in order: the two dimension sizes,
        // densityDpi, scaledDensity, density, xdpi, ydpi, and the screen width and height from
        // DisplayUtils.
        builder.append(StringUtils.format(getString(R.string.density_info), uiWidth, uiHeight, displayMetrics.densityDpi, displayMetrics.scaledDensity, displayMetrics.density, displayMetrics.xdpi, displayMetrics.ydpi, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this)));
        // The report shows at once; ping output arrives later.
        ViewUtils.setText(builder.toString(), feedbackInfoEdit);
        // Ping the hosts off the main thread, then append the result on the UI
        KwThreadPool.runJob(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                final String pingResult = pingAllHosts();
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        // The view's text is replaced, not appended to, so the result is always
                        // the report from builder, a CRLF, then the ping output.
                        ViewUtils.setText(builder.toString() + "\r\n" + pingResult, feedbackInfoEdit);
                    }
                });
            }
        });
    }

    /**
     * Runs the system ping with a packet count and appends the command and a filtered copy of its
     * output to the shared buffer. It returns true only when the process exits with status 0.
     */
    private boolean ping(String host, int count, StringBuffer output) {
        String cmd = "ping -c " + count + " " + host;
        boolean result = false;
        Process process = null;
        BufferedReader reader = null;
        try {
            output.append(cmd).append(":: ");
            process = Runtime.getRuntime().exec(cmd);
            if (process == null) {
                output.append("ping fail:process is null.");
                result = false;
                return result;
            }
            // All of standard output is read before waitFor, so the child cannot stall on a full
            // output pipe.
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines containing PING or packet are kept, each followed by two carriage
                // returns; every other line is dropped.
                if (line.contains("PING") || line.contains("packet")) {
                    output.append(line).append("\r\r");
                }
            }
            int status = process.waitFor();
            // A non-zero exit status is recorded as exec fail and returns false.
            if (status == 0) {
                output.append(" exec success.");
                result = true;
            } else {
                output.append(" exec fail.");
                result = false;
            }
        } catch (Exception e) {
            // A failing exec or read returns false and leaves only the command prefix in the
            // buffer.
            result = false;
        } finally {
            // The process is destroyed and the reader closed on every path, including the early
            // return and exceptions; a close error is ignored.
            if (process != null) {
                process.destroy();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    private String pingAllHosts() {
        StringBuffer buffer = new StringBuffer();
        // One echo request per host keeps the sequential run short. With the eight hosts, the
        // buffer gets seven blank-line separators and none after the last.
        int count = 1;
        for (int i = 0; i < pingHosts.length; i++) {
            // Success or failure is recorded only as text in the buffer.
            ping(pingHosts[i], count, buffer);
            if (i != pingHosts.length - 1) {
                buffer.append("\r\n");
                buffer.append("\r\n");
            }
        }
        Logger.debug("FeedbackActivity", "ping result:" + buffer.toString());
        return buffer.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attach in onCreate, so the listener stops receiving NET_PING events once
        // this screen is gone.
        EventBus.getInstance().detach(EventKeys.NET_PING, pingListener);
        ActivityUtils.release(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: back finishes, tv_open_web opens the web URL through ChargeUtils,
        // and tv_resolution_DNS opens the other URL in AdOpenActivity.
        int id = view.getId();
        if (id != R.id.iv_back) {
            if (id != R.id.tv_open_web) {
                if (id == R.id.tv_resolution_DNS) {
                    String url = resolutionDnsEdit.getText().toString();
                    // The text must be non-empty and start with http, which also admits https;
                    // other input is ignored without feedback.
                    if (StringUtils.isNotEmpty(url) && url.startsWith("http")) {
                        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
                        // application context, not this activity.
                        Intent intent = new Intent(KwApp.getInstance(), AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        KwApp.getInstance().startActivity(intent);
                    }
                }
            } else {
                String url = webUrlEdit.getText().toString();
                // Same check as the DNS row; ChargeUtils.openUrl receives the URL unchanged.
                if (StringUtils.isNotEmpty(url) && url.startsWith("http")) {
                    ChargeUtils.openUrl(url);
                }
            }
        } else {
            goBack();
        }
    }

    /**
     * Public entry for closing the screen; the back icon's click lands here.
     */
    public void goBack() {
        Logger.info("FeedbackActivity", "back");
        finish();
    }
}
