package screen;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * An activity's resources, chosen for the orientation that DisplayConfig decided rather than the
 * device's, so that land and port resources match the layout the screen uses.
 */
public class ScreenResources extends Resources {

    @SuppressWarnings("deprecation")
    public ScreenResources(AssetManager assets, DisplayMetrics metrics, Configuration configuration, boolean landscape) {
        super(assets, metrics, configuration);
        setLandscape(landscape);
    }

    @SuppressWarnings("deprecation")
    public void setLandscape(boolean landscape) {
        Configuration configuration = new Configuration(getConfiguration());
        configuration.orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        updateConfiguration(configuration, getDisplayMetrics());
    }
}
