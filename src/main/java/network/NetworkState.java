package network;

/**
 * What the application hands out as its network provider; the base application has none.
 */
public interface NetworkState {
}
