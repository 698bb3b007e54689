/*
 * Single-method callback that receives an ApiError and a result value together.
 */
package app.prinedor;

public interface ResponseCallback<T> {
    void onResult(ApiError apiError, T value);

}
