// Stand-in for RFix's application-like entry: it only holds the application that RFix is started for.
package com.tencent.rfix.entry;

import android.app.Application;

public class DefaultRFixApplicationLike {
    private final Application application;

    private DefaultRFixApplicationLike(Application application) {
        this.application = application;
    }

    public static DefaultRFixApplicationLike createApplicationLike(Application application) {
        return application == null ? null : new DefaultRFixApplicationLike(application);
    }
}
