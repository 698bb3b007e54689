package json;

import org.json.JSONObject;

import app.model2.RequestResult;

/**
 * Turns a JSON response object into a request result.
 */
public abstract class JsonParser<T> {
    protected abstract RequestResult<T> parse(JSONObject json);
}
