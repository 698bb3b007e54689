/*
 * Shows a guide image loaded from a URL in a dialog whose decor view padding is removed so content
 * reaches the window edges. The close button dismisses the dialog first and then forwards the
 * click to an optional listener. Showing is skipped while the hosting Activity is finishing.
 */
package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.dialog.KwBaseDialog;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import imageloader.ImageLoader;

public class GuideBarDialog extends KwBaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private ImageView guideImage;

    private ImageView closeButton;

    private View.OnClickListener closeListener;

    private Context context;

    private String imageUrl;

    /**
     * Back can close the dialog but a touch outside it cannot.
     */
    public GuideBarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * A null URL is stored as an empty string, so imageUrl is never null when onCreate loads it.
     */
    public GuideBarDialog(@NonNull Context context, String imageUrl) {
        this(context, R.style.KwDialog);
        if (imageUrl == null) {
            imageUrl = "";
        }
        this.imageUrl = imageUrl;
    }

    private boolean isActivityAlive() {
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Shows through the base class, then zeroes the decor view padding and writes the window
     * attributes back. It returns false without showing when the Activity is finishing.
     */
    private boolean showFullscreen() {
        if (!isActivityAlive()) {
            return false;
        }
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(wlp);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guidebar);
        closeButton = findViewById(R.id.guidebar_close);
        guideImage = findViewById(R.id.guidebar_image);
        // The image is requested at the x400 by x511 dimension sizes, with the same drawable as
        // placeholder and error image.
        ImageLoader.with(KwApp.getInstance()).load(imageUrl).apply(ImageLoader.options().size(context.getResources()
                .getDimensionPixelSize(R.dimen.x400), context.getResources().getDimensionPixelSize(R.dimen.x511))
                .placeholder(R.drawable.my_icon_skin_loading_small).error(R.drawable.my_icon_skin_loading_small))
                .into(guideImage);
        setOnDismissListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener runs, so the listener sees the dialog
                // already closing.
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        setOnShowListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the image view reference is dropped; the close listener stays set.
        guideImage = null;
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void show() {
        // Guards against showing on a finishing Activity before both show paths run.
        if (!isActivityAlive()) {
            return;
        }
        super.show();
        showFullscreen();
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }
}
