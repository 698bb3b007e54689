package player.model;

/**
 * Parameters of a GET call whose URL carries a signature over its query.
 */
public class SignedCgiParam extends BaseCgiParam {
}
