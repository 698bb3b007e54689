/*
 * Sends a Task either to the main thread or to the background pool through one shared instance. A
 * null task is ignored by both methods.
 */
package task;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.ThreadUtils;

/** Runs a task on the main thread or in the background. */
public final class TaskDispatcher {

    public interface Task {
        void call();
    }

    private static final TaskDispatcher INSTANCE = new TaskDispatcher();

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(final Task task) {
        if (task != null) {
            // task::call adapts the Task to the thread utility's callback, so the task runs later,
            // not within this call.
            ThreadUtils.runOnMainThread(task::call);
        }
    }

    public void runAsync(final Task task) {
        if (task != null) {
            KwThreadPool.runInBackground(task::call);
        }
    }
}
