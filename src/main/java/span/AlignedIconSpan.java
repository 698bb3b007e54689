package span;

import android.graphics.drawable.Drawable;

import app.span.AlignedImageSpan;

/**
 * An icon in text with the given vertical alignment.
 */
public class AlignedIconSpan extends AlignedImageSpan {

    public AlignedIconSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
