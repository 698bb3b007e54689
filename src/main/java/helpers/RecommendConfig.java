package helpers;

/**
 * What the home recommendation page shows.
 */
public class RecommendConfig {

    /** The song lists of category "1" are shown with the others. */
    public static boolean isCategoryOneVisible() {
        return true;
    }
}
