/*
 * CGI parameter type; getCgiProperties gives back null rather than any properties object.
 */
package cn.zenrevik.commercialization.api.params;

import cgi.CgiModel;

import player.model.BaseCgiParam;

/** 剩余试听歌曲 */
public class FreeModeLastCountParam extends BaseCgiParam {

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
