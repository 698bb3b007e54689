// Stand-in for RFix's start-up: there is no patch server or patch store, so it loads no patch and says so in the RFix log.
package com.tencent.rfix.lib;

import com.tencent.rfix.entry.DefaultRFixApplicationLike;
import com.tencent.rfix.loader.log.RFixLog;

public final class RFixInitializer {
    private RFixInitializer() {
    }

    public static RFix initialize(DefaultRFixApplicationLike applicationLike, RFixParams params, RFixListener listener) {
        RFixLog.i("RFixInitializer", "initialize " + params + ": no patch to load");
        return new RFix(new RFix.LoadResult(RFix.RESULT_NO_PATCH, null));
    }
}
