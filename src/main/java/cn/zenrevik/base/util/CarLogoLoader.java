package cn.zenrevik.base.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Shows a car brand's logo; an empty logo hides the view. Nothing is loaded for a page that is
 * gone.
 */
public final class CarLogoLoader {

    private CarLogoLoader() {
    }

    public static void load(ImageView view, Fragment fragment, Activity activity, String logo) {
        if (view == null) {
            return;
        }
        if (logo == null || logo.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || !fragment.isAdded()) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Glide.with(fragment).load(logo).into(view);
    }
}
