package state;

/**
 * The public profile of a user as the profile request delivers it.
 */
public class UserProfile {
}
