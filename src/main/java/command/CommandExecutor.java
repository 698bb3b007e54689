package command;

import java.util.Map;

import action.ActionUtils;

/**
 * Runs a command that an SDK client sends as a map with its name under "cmd". The one command is
 * "action": its "id", "type", "action" and "resIdx" go to the pages as an outside action (see
 * ActionUtils.postAction); any other is answered as unsupported.
 */
public final class CommandExecutor {

    private CommandExecutor() {
    }

    public static CommandResult execute(Map<?, ?> params) {
        Object cmd = params == null ? null : params.get("cmd");
        if ("action".equals(cmd) && params.get("id") != null) {
            ActionUtils.postAction(number(params.get("id")), (int) number(params.get("type")),
                    (int) number(params.get("action")), (int) number(params.get("resIdx")));
            return new CommandResult(CommandResult.OK, "ok");
        }
        return new CommandResult(CommandResult.UNSUPPORTED, "unsupported command: " + cmd);
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue()
                : value == null ? 0 : Long.parseLong(value.toString());
    }
}
