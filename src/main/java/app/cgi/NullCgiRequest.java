/*
 * Request parameter whose getCgiProperties returns null, leaving nothing to report.
 */
package app.cgi;

import cgi.CgiModel;

public class NullCgiRequest extends BaseCgiRequest {

    private int requestType = -1;

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
