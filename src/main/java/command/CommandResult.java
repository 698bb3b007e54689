package command;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a command sent through the car SDK: a code (0 is success) and a message.
 */
public final class CommandResult {

    public static final int OK = 0;
    public static final int UNSUPPORTED = -1;

    final int code;
    final String message;

    CommandResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The map the SDK hands back: "code" and "msg". */
    public static Map<String, Object> toMap(CommandResult result) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", result.code);
        map.put("msg", result.message);
        return map;
    }

    @Override
    public String toString() {
        return "CommandResult{code=" + code + ", msg=" + message + '}';
    }
}
