package app.cgi;

import cgi.CgiModel;

/**
 * Rank request parameter with no CGI properties; getCgiProperties returns null.
 */
public class RankCgiRequest extends BaseCgiRequest {
    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
