/*
 * Runs an optional worker task on a thread pool, holding a caller-given lock if one is set, and
 * then an optional main task on the main thread. The chain is set up with the with* methods before
 * start is called. Tasks receive the chain itself and pass data through setResult and getResult. A
 * task that throws is logged and does not stop the main task from running.
 */
package app.thread;

import android.os.Looper;

import cn.zenrevik.base.thread.KwThreadPool;

import logging.Logger;
import event.EventBus;

public class TaskChain {
    private Object lock;
    private Task workerTask;

    private Task mainTask;
    private Object result;

    private void runTasks() {
        if (lock != null) {
            // Only the worker task runs under the lock; the main task runs outside it.
            synchronized (lock) {
                runTask(workerTask);
            }
        } else {
            runTask(workerTask);
        }

        runMainTask();
    }

    private void runMainTask() {
        if (mainTask == null)
            return;

        // On the main thread the task runs inline; from any other thread it is posted as an event
        // bus task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runTask(mainTask);
        } else {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    runTask(mainTask);
                }
            });
        }
    }

    private void runTask(Task task) {
        if (task == null)
            return;

        try {
            task.run(this);
        } catch (Throwable th) {
            Logger.error("KwThreadRunner", "runTasksException:" + th.getMessage() + ", " + task.getClass().getName(), th);
        }
    }

    private void postWorkerTask() {
        if (workerTask == null)
            return;
        KwThreadPool.execute(() -> {
            runTasks();
        });
    }

    public static TaskChain create(Object sync) {
        return new TaskChain().withLock(sync);
    }

    public Object getResult() {
        return result;
    }

    public TaskChain withLock(Object sync) {
        this.lock = sync;
        return this;
    }

    public TaskChain withMainTask(Task task) {
        this.mainTask = task;
        return this;
    }

    /**
     * 开始运行任务
     */
    public void start() {
        // With no worker task, nothing goes to the pool: the main task runs or is posted straight
        // from the caller's thread.
        if (workerTask == null) {
            runMainTask();
        } else {
            postWorkerTask();
        }
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public TaskChain withWorkerTask(Task task) {
        this.workerTask = task;
        return this;
    }

    public interface Task {
        void run(TaskChain runner);
    }
}
