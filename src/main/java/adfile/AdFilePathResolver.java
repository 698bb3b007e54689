package adfile;

import app.model.AdEntity;

/**
 * Where the player reads an audio ad from: its resource address.
 */
public final class AdFilePathResolver {

    private AdFilePathResolver() {
    }

    public static String getFilePath(AdEntity entity) {
        return entity == null ? null : entity.getResourceUrl();
    }
}
