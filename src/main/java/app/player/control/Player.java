package app.player.control;

/**
 * Minimal control surface: stopping and releasing are separate operations.
 */
public interface Player {
    void stop();

    void release();
}
