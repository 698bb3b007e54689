/*
 * CGI parameter type whose getCgiProperties returns null rather than a properties object.
 */
package cn.zenrevik.commercialization.api.params;

import cgi.CgiModel;

import player.model.BaseCgiParam;

/**
 * 试听限制状态
 */
public class FreeModeTokenStatusParam extends BaseCgiParam {

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
