package cn.zenrevik.base.util;

/** The download task that is running now, for the space calculators to size (null when none). */
public final class RunningTaskHolder {

    private static final RunningTaskHolder INSTANCE = new RunningTaskHolder();

    private volatile Object task;

    private RunningTaskHolder() {
    }

    public static RunningTaskHolder getInstance() {
        return INSTANCE;
    }

    public Object getTask() {
        return task;
    }

    public void setTask(Object task) {
        this.task = task;
    }
}
