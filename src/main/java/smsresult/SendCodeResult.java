package smsresult;

/**
 * The answer to sending an SMS login code: whether it was sent, the token the login must give
 * back with the code, and the service's message.
 */
public class SendCodeResult {

    private boolean success;
    private String token;
    private String message;

    public SendCodeResult() {
    }

    public SendCodeResult(boolean success, String token, String message) {
        this.success = success;
        this.token = token;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SendCodeResult{success=" + success + ", message=" + message + "}";
    }
}
