/*
 * Request parameter whose getCgiProperties returns null, so no properties are reported.
 */
package app.cgi;

import cgi.CgiModel;

public class DetailCgiRequest extends BaseCgiRequest {

    private int requestType = -1;

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
