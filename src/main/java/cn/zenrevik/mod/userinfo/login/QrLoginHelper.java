/*
 * Static front over one shared QrLoginViewHelper built with a QrLoginApi. showQrCode draws the
 * code into the given ImageView and forwards each result code to the caller. refreshQrCode and
 * release pass straight through to that same helper.
 */
package cn.zenrevik.mod.userinfo.login;

import android.widget.ImageView;

import y8.QrLoginApi;

/**
 * 显示二维码
 *
 */
public final class QrLoginHelper {
    public static final QrLoginHelper INSTANCE = new QrLoginHelper();

    private static final QrLoginViewHelper viewHelper = new QrLoginViewHelper(new QrLoginApi());

    private QrLoginHelper() {
    }

    public static final void showQrCode(ImageView qrCodeImageView, QrLoginCallback callback) {
        // A null callback is allowed; result codes are then dropped instead of raising an
        // exception.
        viewHelper.show(qrCodeImageView, code -> {
            if (callback != null) {
                callback.onResult(code);
            }
        });
    }


    public static final void refreshQrCode(ImageView qrCodeImageView) {
        viewHelper.refresh(qrCodeImageView);
    }


    public static final void release() {
        viewHelper.release();
    }

    public interface QrLoginCallback {
        void onResult(int code);
    }
}
