package app.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in text with the given vertical alignment (ImageSpan.ALIGN_BASELINE or ALIGN_BOTTOM).
 */
public class AlignedImageSpan extends ImageSpan {

    public AlignedImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
