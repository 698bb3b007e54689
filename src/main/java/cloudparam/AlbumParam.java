package cloudparam;

import player.model.BaseCgiParam;

/**
 * All song lists of the signed-in user.
 */
public class AlbumParam extends BaseCgiParam {
}
