package cloudparam;

import player.model.BaseCgiParam;

/**
 * The song lists recommended to the user.
 */
public class SearchParam extends BaseCgiParam {
}
