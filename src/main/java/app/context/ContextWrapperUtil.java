/*
 * Wraps a Context in SpFixContextWrapper so that preference lookups go through its override, and
 * strips that wrapper again to reach the base Context.
 */
package app.context;

import android.content.Context;

public final class ContextWrapperUtil {
    public static Context wrapContext(Context base) {
        return new SpFixContextWrapper(base);
    }

    public static Context unwrapContext(Context base) {
        if (base == null) {
            return null;
        }
        // Removes only one wrapper layer. Any other Context is returned unchanged.
        return base instanceof SpFixContextWrapper ? ((SpFixContextWrapper) base).getBaseContext() : base;
    }
}
