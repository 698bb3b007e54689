package app.userinfo;

public interface ResultCallback {
    /**
     * Reports the outcome of a request together with the handler for the login result.
     */
    void onResult(boolean success, String a, String b, LoginResultHandler handler);
}
