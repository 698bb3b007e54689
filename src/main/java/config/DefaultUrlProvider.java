package config;

/**
 * Defaults of the web pages.
 */
public class DefaultUrlProvider {

    private static final DefaultUrlProvider instance = new DefaultUrlProvider();

    public static DefaultUrlProvider getInstance() {
        return instance;
    }

    /** Statistics path of a web page opened without one. */
    public String getPagePath() {
        return "web";
    }
}
