package uiconfig;

/**
 * The now playing page's UiConfig in use: the plain build's.
 */
public class UiConfigProvider {

    public static final UiConfig impl = new UiConfig() {
    };
}
