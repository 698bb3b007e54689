package player.model;

import cgi.CgiModel;

/**
 * Parameters of one server call. The fields of a subclass are the call's parameters; which
 * address and parser serve it is decided from its class (see UrlManagerUtils and ParserFactory).
 */
public class BaseCgiParam {
    /** What the call reports once it has run; null reports nothing. */
    public CgiModel.CgiProperties getCgiProperties() {
        return null;
    }
}
