/*
 * Shows an upload message above a SimpleProgressBar; updateProgress, showResult and showUploadLog
 * each post their changes to the view's message queue, so they can be called off the UI thread.
 * The two child views come from widget_upload_bar and are looked up in onFinishInflate, so they
 * stay null until that runs.
 */
package cn.zenrevik.kwmusiccar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class UploadBar extends RelativeLayout {
    private SimpleProgressBar progressBar;
    private TextView messageView;

    public UploadBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_upload_bar, this, true);
    }

    public void updateProgress(final long current, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                messageView.setText("正在上传...");
                // Float division turns current of total into a fraction, e.g. 30 of 120 gives
                // 0.25; values above 1 are clamped by setProgress.
                float progress = 1.0f * current / total;

                if (progress < 0) {
                    progress = 0;
                }

                progressBar.setProgress(progress);
            }
        });
    }

    public void showResult(final boolean isSuccess) {
        post(new Runnable() {
            @Override
            public void run() {
                // Success selects the fully bright bar and failure the fully dimmed one.
                progressBar.setAnimating(!isSuccess);
                messageView.setText(isSuccess? "上传成功！请拍摄此界面告知" : "上传失败，请稍后再试");
            }
        });
    }

    public void showUploadLog() {
        post(new Runnable() {
            @Override
            public void run() {
                messageView.setText("上传日志");
                progressBar.setProgress(0.f);
                // Called last, this leaves the bar in its fully bright mode rather than the empty
                // progress set just before.
                progressBar.setAnimating(false);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageView = findViewById(R.id.upload_bar_message);
        progressBar = findViewById(R.id.upload_bar_progress);
    }
}
