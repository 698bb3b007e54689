/*
 * Request parameter whose constructor fixes the type at 1; getCgiProperties returns null.
 */
package app.cgi;

import cgi.CgiModel;

public class TypedCgiRequest extends BaseCgiRequest {

    public TypedCgiRequest() {
        super(1);
    }

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
