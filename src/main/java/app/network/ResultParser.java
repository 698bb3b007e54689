/*
 * Turns raw response bytes into a ParseResult. BaseNetworkTask treats code 0 as success and
 * forwards extra and data to the callback. It reports a thrown exception as -1004 and reads only
 * code, extra and data.
 */
package app.network;

public interface ResultParser<T> {

    ParseResult<T> parse(byte[] res);

    class ParseResult<T> {

        private int code;

        private String extra;

        private T data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public String message;

        public long timestamp;
    }
}
