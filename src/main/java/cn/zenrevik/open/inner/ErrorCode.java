package cn.zenrevik.open.inner;

/**
 * Result codes the app reports to those who asked it to do something.
 */
public class ErrorCode {

    /** The results of a login request. */
    public enum LoginErrorCode {
        SUCCESS(0, "登录成功"),
        LOGINING(1, "正在登录"),
        PARAMERROR(2, "参数错误"),
        HTTPERROR(3, "网络错误"),
        READYLOGIN(4, "已经登录");

        private final int code;
        private final String message;

        LoginErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
