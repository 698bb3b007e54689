package parser;

import app.model2.RequestResult;

/**
 * Turns a response body into a result: code 0 with the data, or an error code and message.
 */
public interface ResponseParser<T> {
    RequestResult<T> parse(byte[] data);
}
