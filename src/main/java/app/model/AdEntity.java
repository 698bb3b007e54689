package app.model;

/**
 * One ad as the ad views and players show it: its resource (image or audio), how long it shows,
 * after how many seconds it can be skipped, and where a click leads.
 */
public interface AdEntity {

    String getResourceUrl();

    int getDuration();

    int getSkipOffset();

    String getClickUrl();

    String getImageUrl();

    default String imageUrl() {
        return getImageUrl();
    }

    /** The page a click on the ad opens. */
    default String getWebUrl() {
        return getClickUrl();
    }

    default String getImgUrl() {
        return getImageUrl();
    }
}
