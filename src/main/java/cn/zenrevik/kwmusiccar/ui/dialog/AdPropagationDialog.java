/*
 * A fixed-size dialog that shows one promotional picture with a close button. The constructor
 * inflates the layout and sizes it for the screen orientation. loadImage fetches the picture into
 * the image view with rounded corners, and it shows the loading view until the load succeeds or
 * fails. Closing through the button or any other dismiss resets AdPresenter.adState to -1 and
 * tells app observers the dialog has closed.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import ad.AdPresenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import com.bumptech.glide.load.DataSource;

import event.EventBus;

import imagerequest.ImageLoadListener;
import imagerequest.ImageRequestListener;
import imagerequest.ImageSource;
import imageloader.RoundCornerOptions;

import imageloader.ImageLoader;

import observer.AppObserver;

import app.music.placeholder.SentinelHolder;

import skinview.SkinViewHelper;

public class AdPropagationDialog extends KwBaseDialog implements View.OnClickListener {

    private ImageView adImageView;
    private View loadingView;

    public AdPropagationDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        Context context = getContext();
        // The view is inflated with no parent, so the size comes only from the layout params
        // passed to setContentView below.
        View view = View.inflate(context, R.layout.dialog_tencent_ad_propagation, null);
        // A transparent window background leaves only the layout's own background and the rounded
        // picture visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Both sizes come from dimension resources. Landscape uses the x720 value as width and the
        // y460 value as height, and portrait swaps them, so the dialog stays long along the
        // screen's longer side.
        int dp700 = context.getResources().getDimensionPixelSize(R.dimen.x720);
        int dp450 = context.getResources().getDimensionPixelSize(R.dimen.y460);
        ViewGroup.LayoutParams layoutParams = null;
        if (DeviceUtils.isPortrait(false, context)) {
            layoutParams = new ViewGroup.LayoutParams(dp450, dp700);
        } else {
            layoutParams = new ViewGroup.LayoutParams(dp700, dp450);
        }
        setContentView(view, layoutParams);
        adImageView = findViewById(R.id.iv_ad_propagation);
        loadingView = findViewById(R.id.layout_loading);
        findViewById(R.id.iv_ad_propagation_close).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, so the base dialog's hidden and dismiss hooks finish before
        // the ad state is reset and observers are told.
        super.dismiss();
        // Sets AdPresenter's shared static state to -1 on every dismiss, including one that comes
        // from outside this class.
        AdPresenter.adState = -1;
        // Each registered app observer gets onAdPropagationClosed through the event bus; ob is the
        // observer that the bus supplies for each call.
        EventBus.getInstance().post(SentinelHolder.APP_OBSERVER, new EventBus.EventCallback<AppObserver>() {
            @Override
            public void call() {
                ob.onAdPropagationClosed();
            }
        });
    }

    /**
     * Does nothing before the views exist or when no URL is given. The URL is turned into an image
     * source, then decoded as ARGB_8888 with the default options, and its corners are rounded by
     * the x12 dimension.
     */
    public void loadImage(String adPicUrl) {
        if (adImageView == null || adPicUrl == null) return;
        ImageSource imageSource = SkinViewHelper.toImageSource(adPicUrl);
        KwRequestOptions requestOptions = ImageLoader.options(1)
                .decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888)
                .applyDefaults()
                .transform(new RoundCornerOptions(getContext().getResources().getDimensionPixelOffset(R.dimen.x12)));
        // The loading view is shown before the request starts, and each listener callback hides it
        // again, so it never stays up after a load ends.
        SkinViewHelper.show(loadingView);
        ImageLoader.with(getContext())
                .load(imageSource)
                .apply(requestOptions)
                .listener(new ImageRequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(Exception e, Object model, ImageLoadListener<Drawable> target, boolean isFirstResource) {
                        SkinViewHelper.hide(loadingView);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, ImageLoadListener<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        SkinViewHelper.hide(loadingView);
                        return false;
                    }
                }).into(adImageView);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon has this class as its click listener, so this check lets other ids
        // pass through untouched.
        if (v.getId() == R.id.iv_ad_propagation_close) {
            dismiss();
        }
    }
}
