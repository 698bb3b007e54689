package cn.zenrevik.kwmusiccar.ui.dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 优先级 Dialog 队列
 * <p>
 * 按 priority 排队等待显示。立即显示的请求会关闭当前 Dialog 并直接展示，不进入等待队列。
 * 同一个 key 展示过后不再入队。
 * <p>
 * Dialog 自身的队列生命周期跟宿主 LifecycleOwner（Activity/Fragment）绑定：
 * <ul>
 * <li>宿主 ON_RESUME 时尝试出队下一个 Dialog 展示</li>
 * <li>宿主 ON_DESTROY 时，调用当前 Dialog 与等待中 Dialog 的 dismiss 并清空状态</li>
 * </ul>
 */
public class DialogQueue {

    /** 队列条目：封装 priority 及 dialog 生命周期句柄 */
    private static class QueueEntry {

        /**
         * Identity of an entry. equals and hashCode use only this field, so the priority and
         * handle play no part.
         */
        String key;
        int priority;
        private boolean immediate;

        QueuedDialog handle;

        QueueEntry(String key, int priority, boolean immediate, QueuedDialog handle) {
            this.key = key;
            this.priority = priority;
            this.immediate = immediate;
            this.handle = handle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            QueueEntry that = (QueueEntry) o;
            // Because equality is by key alone, pendingQueue.contains in enqueue rejects a second
            // pending entry with the same key.
            return key.equals(that.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }

    /** 宿主 LifecycleOwner（Activity/Fragment） */
    private final LifecycleOwner lifecycleOwner;

    /** 等待队列（按 priority 升序） */
    private final PriorityQueue<QueueEntry> pendingQueue;
    /**
     * Holds only keys whose showDeferred returned true. A key whose show failed can be enqueued
     * again.
     */
    private List<String> shownIds = new ArrayList<>();
    /**
     * 当前正在显示的 Dialog
     */
    private QueueEntry currentDialog;

    public DialogQueue(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.pendingQueue = new PriorityQueue<>(10, DialogQueue::compareByPriority);

        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
                switch (event) {
                    case ON_RESUME:
                        showNextDialog();
                        break;
                    case ON_DESTROY:
                        if (currentDialog != null) {
                            // On destroy, both the showing dialog and the never-shown pending
                            // dialogs get dismiss. The observer is then removed, so no later event
                            // reaches this queue.
                            currentDialog.handle.dismiss();
                        }
                        currentDialog = null;
                        for (QueueEntry entry : pendingQueue) {
                            entry.handle.dismiss();
                        }
                        pendingQueue.clear();
                        owner.getLifecycle().removeObserver(this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 弹出传入的 dialog
     */
    private void showDialog(QueueEntry queueEntry) {
        QueuedDialog dialog = queueEntry.handle;
        // Only the close of the dialog that is still current schedules the next one.
        Runnable onDismiss = () -> {
            if (currentDialog == queueEntry) onDialogDismissed();
        };
        // A failed show is treated as an immediate close. currentDialog stays null and the next
        // pending entry is tried at once.
        if (!dialog.showDeferred(onDismiss)) {
            onDialogDismissed();
            return;
        }
        currentDialog = queueEntry;
        shownIds.add(queueEntry.key);
    }

    /**
     * Dialog 关闭回调：
     * <ol>
     *   <li>清空 currentDialog</li>
     *   <li>展示下一个等待 Dialog</li>
     * </ol>
     */
    private void onDialogDismissed() {
        currentDialog = null;
        showNextDialog();
    }

    /**
     * 比较优先级，priority 管理优先级，数字越小优先级越高
     *
     * @param left  左比较对象
     * @param right 右比较对象
     * @return 优先级差值，负数表示 left 先出队
     */
    private static int compareByPriority(QueueEntry left, QueueEntry right) {
        // A smaller number dequeues first. For example, priorities 1 and 5 give -4, so the entry
        // with 1 shows before the one with 5.
        return left.priority - right.priority;
    }

    /**
     * 出队展示下一个 Dialog：无 currentDialog、pendingQueue 非空、宿主已 RESUMED 时生效
     */
    private void showNextDialog() {
        if (currentDialog != null) return;
        // Pending dialogs wait until the host is at least RESUMED. The ON_RESUME event retries
        // them.
        if (!lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        QueueEntry next = pendingQueue.poll();
        if (next == null) return;
        showDialog(next);
    }

    /**
     * 将数据入队
     *
     * @param key             队列元素的唯一键值
     * @param priority        Dialog 优先级
     * @param isForeground    为 true 时关闭当前 Dialog 并立即展示，否则进入等待队列
     * @param dialogLifecycle Dialog 的生命周期句柄
     */
    public void enqueue(String key, int priority, boolean isForeground, @NonNull QueuedDialog dialogLifecycle) {
        // A key that has already been shown is ignored for good, whether or not it is foreground.
        if (shownIds.contains(key)) return;
        QueueEntry entry = new QueueEntry(key, priority, isForeground, dialogLifecycle);
        // The foreground path replaces the current dialog and skips the RESUMED check and the
        // priority order. It does not look at pendingQueue.
        if (isForeground) {
            if (currentDialog != null) {
                currentDialog.handle.dismiss();
                currentDialog = null;
            }
            showDialog(entry);
        } else if (!pendingQueue.contains(entry)){
            pendingQueue.offer(entry);
            showNextDialog();
        }
    }


    /**
     * 队列中 Dialog 的生命周期句柄，用于展示与宿主被销毁时关闭
     */
    public interface QueuedDialog {

        /**
         * 展示 Dialog；返回 false 时视为已结束，立即调度下一个
         *
         * @param onDialogDismissed Dialog 关闭后的回调
         * @return 是否展示成功
         */
        boolean showDeferred(Runnable onDialogDismissed);

        /**
         * dismiss 当前 Dialog 的展示；
         */
        void dismiss();
    }

}
