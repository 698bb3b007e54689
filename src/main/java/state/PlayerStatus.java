package state;

/**
 * The answer to a player feedback.
 */
public class PlayerStatus {
}
