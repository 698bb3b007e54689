package parser;

import java.nio.charset.StandardCharsets;

import app.model2.RequestResult;
import request.Request;

/**
 * A parser of a text answer: the subclass fills a ParseResult from the body's text (UTF-8).
 */
public abstract class BaseResultParser<T> implements ResponseParser<T> {

    public abstract void parse(String result, Request.ParseResult<T> res);

    @Override
    public RequestResult<T> parse(byte[] data) {
        Request.ParseResult<T> res = new Request.ParseResult<>();
        parse(data == null ? null : new String(data, StandardCharsets.UTF_8), res);
        return res;
    }
}
