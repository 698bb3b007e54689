package request;

import app.model2.RequestResult;

/**
 * A server request as parsers see it.
 */
public class Request {
    /** What a parser fills: a RequestResult, with the response timestamp when known. */
    public static class ParseResult<T> extends RequestResult<T> {
    }
}
