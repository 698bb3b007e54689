// Stand-in for RFix's progress listener; the stand-in loader never fetches or installs a patch, so it never calls it.
package com.tencent.rfix.lib;

import com.tencent.rfix.lib.config.PatchConfig;
import com.tencent.rfix.lib.entity.RFixPatchResult;

public interface RFixListener {
    void onConfig(boolean success, int result, PatchConfig patchConfig);

    void onDownload(boolean success, int result, PatchConfig patchConfig, String message);

    void onInstall(boolean success, int result, RFixPatchResult patchResult);
}
