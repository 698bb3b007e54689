package requestparams;

import cgi.CgiModel;

/**
 * Parameters of one call run by a BaseNetworkTask; like BaseCgiParam, its fields are the call's
 * parameters and its class chooses address and parser.
 */
public class RequestSpec {
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
