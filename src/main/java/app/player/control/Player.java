package app.player.control;

/**
 * Minimal control surface: setting up and releasing are separate operations.
 */
public interface Player {
    void init();

    void release();
}
