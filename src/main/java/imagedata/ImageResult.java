package imagedata;

import android.graphics.Bitmap;

/** A picture made for the user, e.g. the QR code of an uploaded log. */
public class ImageResult {

    private final Bitmap bitmap;

    public ImageResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
