package player.model;

/**
 * Parameters of a POST call whose URL carries a signature over its query.
 */
public class SignedPostCgiParam extends BaseCgiParam {
}
