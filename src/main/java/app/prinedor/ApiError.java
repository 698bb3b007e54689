/*
 * Error details for ResponseCallback, with code defaulting to 30001 unless it is set.
 */
package app.prinedor;

public class ApiError {

    public int code = 30001;

    public String msg;
    public String extra;

    @Override
    public String toString() {
        return "code： " + code + " msg: " + msg + " extra: " + extra;
    }
}
