package control;

/**
 * A module that is started once and released when it is no longer needed.
 */
public interface Player {
    void init();

    void release();
}
