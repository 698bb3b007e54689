/*
 * CGI parameter type whose getCgiProperties returns null instead of a properties object.
 */
package cn.zenrevik.commercialization.api.params;

import cgi.CgiModel;

import player.model.BaseCgiParam;

/** Ad开屏 */
public class AdKaipingParam extends BaseCgiParam {

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
