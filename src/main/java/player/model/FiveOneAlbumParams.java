package player.model;

/**
 * Parameters of the request for the list of 5.1 albums; the call takes none of its own.
 */
public class FiveOneAlbumParams extends BaseCgiParam {
}
