package result;

import parser.ResponseParser;

/**
 * A ResponseParser whose results carry a detail.
 */
public interface ResultParser<T> extends ResponseParser<T> {
    @Override
    Result<T> parse(byte[] bytes);
}
