package qrcode;

import android.graphics.Bitmap;

/**
 * A QR code image as downloaded and decoded.
 */
public class QrCodeInfo {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
