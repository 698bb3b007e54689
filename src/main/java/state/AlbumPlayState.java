package state;

/**
 * The detail of an album as the album detail request delivers it.
 */
public class AlbumPlayState {
}
