package model;

import player.model.BaseCgiParam;

/**
 * Parameters of a call that is sent as a POST request.
 */
public class PostRequestParams extends BaseCgiParam {
}
