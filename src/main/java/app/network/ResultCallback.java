/*
 * BaseNetworkTask delivers code 0 with parsed data on success, or an error code with null data.
 */
package app.network;

public interface ResultCallback<T> {
    void onResult(int code, String message, String extra, T data);
}
