/*
 * Confirmation dialog with a message and positive and negative buttons. Each button first reports
 * to an optional PromptCallback, then dismisses the dialog. The message from setMessage and the
 * day or night theme are applied on every show. Dismissal clears the callback, so it must be set
 * again before the dialog is reused.
 */
package app.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.skin.SkinManager;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.KwBaseDialog;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class SimplePromptDialog extends KwBaseDialog implements DialogInterface.OnDismissListener {

    /**
     * Both methods receive this dialog. It is dismissed right after either returns.
     */
    public interface PromptCallback {

        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    private PromptCallback callback;

    private TextView messageText;

    private TextView negativeButton;

    /**
     * Held until show; an empty or null message leaves the layout's own text.
     */
    private String message;

    private Context context;

    public SimplePromptDialog(@NonNull Context context) {
        this(context, 0);
    }

    public SimplePromptDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setCallback(PromptCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect at the next show, not on a dialog already showing.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onRefresh() {
        applyWindowTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_prompt);
        messageText = findViewById(R.id.prompt_text);
        View positiveButton = findViewById(R.id.btn_positive);
        // The positive button is kept only locally since theming touches just the negative one.
        positiveButton.setOnClickListener(v -> onPositiveClick(v));
        negativeButton = findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(v -> onNegativeClick(v));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared so a later show without a new setCallback reports nothing.
        callback = null;
    }

    @Override
    public void show() {
        // super.show comes first because Dialog.show runs onCreate on first display, which creates
        // messageText.
        super.show();
        applyWindowTheme();
        if (messageText != null && !TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
    }

    private boolean isActivityAlive() {
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Returns false and changes nothing when the Activity is finishing or there is no window.
     * Otherwise it picks night or day background, text colors and negative-button background from
     * SkinManager.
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
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.white), messageText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.white_60), negativeButton);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.dialog_button_negative), negativeButton);
        } else {
            window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shap_white_dialog));
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.black), messageText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.black_60), negativeButton);
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.dialog_button_negative_white), negativeButton);
        }
        return true;
    }

    /**
     * The callback runs while the dialog is still showing. The following dismiss then triggers
     * onDismiss, which clears the callback.
     */
    private void onPositiveClick(View v) {
        if (callback != null) {
            callback.onPositive(SimplePromptDialog.this);
        }
        dismiss();
    }

    private void onNegativeClick(View v) {
        if (callback != null) {
            callback.onNegative(SimplePromptDialog.this);
        }
        dismiss();
    }
}
