/*
 * Builds the app's standard short toast from the toast_tips layout, anchored at the bottom with
 * the module facade's offset plus 50, and puts the text into its tv_toast_tips view.
 */
package app.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.delegate.ModuleFacade;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public final class DefaultToastFactory {


    @Nullable
    public static Toast createToast(ToastUtil.ToastFactory toastFactory , @NonNull Context context, @Nullable String text) {
        View view = View.inflate(context, R.layout.toast_tips, null);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, ModuleFacade.impl.getToastBottomOffset() + 50);
        View toastView = toast.getView();
        // Returns null when the toast has no view, so callers must check the result before showing
        // it.
        if (toastView == null) {
            return null;
        }
        TextView tvToast = toastView.findViewById(R.id.tv_toast_tips);
        tvToast.setText(text);
        return toast;
    }
}
