package app.fm;

/**
 * The default bodies of the player state listener's callbacks (PlayerStateListenerDefaults).
 */
public class PlayerStateObserverDefaults extends PlayerStateListenerDefaults {
}
