/*
 * CGI parameter type; getCgiProperties gives back null instead of any properties object.
 */
package cn.zenrevik.commercialization.api.params;

import cgi.CgiModel;

import player.model.BaseCgiParam;

/** 频谱config等信息 */
public class SpectrumConfigParam extends BaseCgiParam {

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
