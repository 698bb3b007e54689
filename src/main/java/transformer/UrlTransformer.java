package transformer;

/**
 * Rewrites the address of every request the HTTP client sends; a channel build supplies one.
 */
public interface UrlTransformer {
    /** The absolute http or https address to use instead of url. */
    String transform(String url);
}
