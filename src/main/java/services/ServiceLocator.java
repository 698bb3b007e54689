package services;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.ServiceLoader;

import cn.zenrevik.kwmusiccar.ui.homeradio.TabEntity;

/**
 * The home page's settings and its card customizer. A build for a car maker can provide its own
 * through ServiceLoader (as apk.customizer.CustomizerLocator does); otherwise the defaults apply.
 */
public final class ServiceLocator {

    public static final ServiceLocator INSTANCE = new ServiceLocator();

    /** How many song lists a home card shows. */
    public interface HomeSettings {
        int getItemCount();
    }

    /** Last changes to a home card before it is built. */
    public interface TabEntityCustomizer {
        void customize(Fragment fragment, TabEntity.Builder<?> builder);
    }

    private static final int DEFAULT_ITEM_COUNT = 6;

    private final HomeSettings homeSettings;
    private final TabEntityCustomizer tabEntityCustomizer;

    private ServiceLocator() {
        HomeSettings settings = load(HomeSettings.class);
        homeSettings = settings != null ? settings : () -> DEFAULT_ITEM_COUNT;
        TabEntityCustomizer customizer = load(TabEntityCustomizer.class);
        tabEntityCustomizer = customizer != null ? customizer : (fragment, builder) -> { };
    }

    private static <T> T load(Class<T> type) {
        Iterator<T> providers = ServiceLoader.load(type).iterator();
        return providers.hasNext() ? providers.next() : null;
    }

    public HomeSettings getHomeSettings() {
        return homeSettings;
    }

    public TabEntityCustomizer getTabEntityCustomizer() {
        return tabEntityCustomizer;
    }
}
