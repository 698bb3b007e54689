package cache;

/**
 * Where and how long a cached response is kept: its CacheManager category, and a lifetime of
 * lifetime times lifetimeUnit seconds.
 */
public class CacheConfig {

    /** Responses of the music library, kept a day. */
    public static final CacheConfig DEFAULT = new CacheConfig("QUKU_CACHE", 3600, 24);

    private final String category;
    private final int lifetime;
    private final int lifetimeUnit;

    public CacheConfig(String category, int lifetime, int lifetimeUnit) {
        this.category = category;
        this.lifetime = lifetime;
        this.lifetimeUnit = lifetimeUnit;
    }

    public String getCategory() {
        return category;
    }

    public int getLifetime() {
        return lifetime;
    }

    public int getLifetimeUnit() {
        return lifetimeUnit;
    }
}
