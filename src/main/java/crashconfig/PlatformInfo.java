/*
 * Holds the details a crash report gives about the app, as an immutable object made only through
 * Builder. The private constructor copies each builder field once, so later calls on that Builder
 * don't change a PlatformInfo already built. Strings left unset come out empty rather than null,
 * and reporting comes out enabled unless it is switched off.
 */
package crashconfig;

/**
 * What a crash report says about the app that crashed.
 */
public final class PlatformInfo {

    private final String productName;
    private final boolean debugMode;
    private final String versionName;
    private final String buildDate;
    private final boolean enabled;
    private final String extra;

    private PlatformInfo(Builder builder) {
        productName = builder.productName;
        debugMode = builder.debugMode;
        versionName = builder.versionName;
        buildDate = builder.buildDate;
        enabled = builder.enabled;
        extra = builder.extra;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getBuildDate() {
        return buildDate;
    }

    /** False turns crash reporting off. */
    public boolean isEnabled() {
        return enabled;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Each setter returns this same builder so calls chain; nothing checks for null, so passing
     * null stores null, and only fields never set keep the empty default.
     */
    public static final class Builder {
        private String productName = "";
        private boolean debugMode;
        private String versionName = "";
        private String buildDate = "";
        /**
         * Starts true, so a builder that never calls setEnabled(false) yields a PlatformInfo with
         * reporting on.
         */
        private boolean enabled = true;
        private String extra = "";

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setBuildDate(String buildDate) {
            this.buildDate = buildDate;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * May be called more than once; each call takes the builder's values as they stand at that
         * moment.
         */
        public PlatformInfo build() {
            return new PlatformInfo(this);
        }
    }
}
