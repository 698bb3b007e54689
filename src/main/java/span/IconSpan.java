package span;

import android.graphics.drawable.Drawable;

import app.span.CenteredImageSpan;

/**
 * An icon in text, centred on the text line.
 */
public class IconSpan extends CenteredImageSpan {

    public IconSpan(Drawable drawable) {
        super(drawable);
    }
}
