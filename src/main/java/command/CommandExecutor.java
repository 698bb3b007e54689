package command;

import java.util.Map;

/**
 * Runs a command that an SDK client sends as a map with its name under "cmd". The app defines no
 * such command, so each one is answered as unsupported.
 */
public final class CommandExecutor {

    private CommandExecutor() {
    }

    public static CommandResult execute(Map<?, ?> params) {
        Object cmd = params == null ? null : params.get("cmd");
        return new CommandResult(CommandResult.UNSUPPORTED, "unsupported command: " + cmd);
    }
}
