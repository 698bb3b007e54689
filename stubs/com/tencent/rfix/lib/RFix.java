// Stand-in for the RFix hot-fix runtime: it holds the result of loading, which never loads a patch.
package com.tencent.rfix.lib;

public class RFix {
    /** Result code of a start that found no patch to load. */
    public static final int RESULT_NO_PATCH = 1;

    private final LoadResult loadResult;

    RFix(LoadResult loadResult) {
        this.loadResult = loadResult;
    }

    public LoadResult getLoadResult() {
        return loadResult;
    }

    public static class LoadResult {
        private final int result;
        private final PatchInfo patchInfo;

        LoadResult(int result, PatchInfo patchInfo) {
            this.result = result;
            this.patchInfo = patchInfo;
        }

        public boolean isLoaderSuccess() {
            return patchInfo != null;
        }

        public int getResult() {
            return result;
        }

        public PatchInfo getPatchInfo() {
            return patchInfo;
        }
    }

    public static class PatchInfo {
        private long configId;

        public long getConfigId() {
            return configId;
        }
    }
}
