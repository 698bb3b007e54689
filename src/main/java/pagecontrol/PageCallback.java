package pagecontrol;

/**
 * Marks a controller that sits on a page and takes its page events; it handles none of its own.
 */
public interface PageCallback {
}
