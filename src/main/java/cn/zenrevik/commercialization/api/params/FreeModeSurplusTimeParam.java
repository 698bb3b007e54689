/*
 * CGI parameter type; getCgiProperties gives back null rather than any properties object.
 */
package cn.zenrevik.commercialization.api.params;

import cgi.CgiModel;

import player.model.BaseCgiParam;

/**
 * 抢先听剩余时长
 */
public class FreeModeSurplusTimeParam extends BaseCgiParam {

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
