/*
 * Keeps one copy-on-write listener list per EventKeys object in a concurrent map. It delivers a
 * callback by setting its ob to each matching listener and calling it. The listener type is found
 * once per callback class by reflection and then cached. post runs delivery inline on the main
 * thread and otherwise queues it on the main Handler. The many other attach, detach, notify and
 * task methods forward to a few core ones. Tasks are Runnables posted to the main Handler or a
 * given one.
 */
package event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import app.listener.BaseListener;
import app.ui.EventSubscriber;

/**
 * The app's message bus. Listeners are attached under an EventKeys key; a notification hands each
 * listener of the key, in attach order, to an EventCallback on the main thread. A callback reaches
 * only the listeners that are of its type argument, so one key can carry several listener types.
 * Tasks run later on the main thread, or on a given Handler.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Page subscribers, kept apart from the keyed listeners; as a set, registering one twice keeps
     * one entry.
     */
    private static final Set<EventSubscriber> subscribers = new CopyOnWriteArraySet<>();

    /**
     * EventKeys does not override equals, so keys match by identity and alias constants share one
     * list.
     */
    private final Map<EventKeys, List<BaseListener>> listeners = new ConcurrentHashMap<>();

    /**
     * Caches the resolved type per callback class, Object included, so the superclass walk runs
     * once per class.
     */
    private final Map<Class<?>, Class<?>> callbackTypes = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** Work that the bus runs later, on the main thread unless a Handler is given. */
    public static abstract class Task implements Runnable {
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }

    public static abstract class Runner extends Task {
    }

    /** Called once per listener, with ob set to that listener. */
    public static abstract class EventCallback<T> {
        public T ob;

        public abstract void call();
    }

    public static abstract class Notifier<T> extends EventCallback<T> {
    }

    // ---- page subscribers ----

    public static void register(EventSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public static void unregister(EventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    // ---- listeners ----

    public void attach(EventKeys key, BaseListener listener) {
        // A null key or listener is ignored.
        if (key == null || listener == null) {
            return;
        }
        List<BaseListener> list = listeners.get(key);
        // The second lookup under the lock keeps two threads that attach the first listeners of a
        // key from each storing a list and losing the other's listener.
        if (list == null) {
            synchronized (listeners) {
                list = listeners.get(key);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listeners.put(key, list);
                }
            }
        }
        ((CopyOnWriteArrayList<BaseListener>) list).addIfAbsent(listener);
    }

    public void detach(EventKeys key, BaseListener listener) {
        if (key == null || listener == null) {
            return;
        }
        List<BaseListener> list = listeners.get(key);
        if (list != null) {
            // An emptied list stays in the map.
            list.remove(listener);
        }
    }

    public void register(EventKeys key, BaseListener listener) {
        attach(key, listener);
    }

    public void unregister(EventKeys key, BaseListener listener) {
        detach(key, listener);
    }

    public void addListener(EventKeys key, BaseListener listener) {
        attach(key, listener);
    }

    public void removeListener(EventKeys key, BaseListener listener) {
        detach(key, listener);
    }

    public void registerListener(EventKeys key, BaseListener listener) {
        attach(key, listener);
    }

    public void unregisterListener(EventKeys key, BaseListener listener) {
        detach(key, listener);
    }

    public void attachMessage(EventKeys key, BaseListener listener) {
        attach(key, listener);
    }

    public void detachMessage(EventKeys key, BaseListener listener) {
        detach(key, listener);
    }

    /**
     * This overload attaches; the one taking an EventCallback notifies instead.
     */
    public void subscribe(EventKeys key, BaseListener listener) {
        attach(key, listener);
    }

    // ---- notifications ----

    /** Delivers now when called on the main thread, else posts the delivery to it. */
    public void post(EventKeys key, EventCallback<?> callback) {
        // On the main thread, listeners have run before post returns.
        if (isMainThread()) {
            syncNotify(key, callback);
        } else {
            asyncNotify(key, callback);
        }
    }

    /** Always delivers later on the main thread. */
    public void asyncNotify(final EventKeys key, final EventCallback<?> callback) {
        // Which listeners are reached is decided when this runs, not when it was posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                syncNotify(key, callback);
            }
        });
    }

    /** Delivers at once, on the caller's thread. */
    @SuppressWarnings("unchecked")
    public void syncNotify(EventKeys key, EventCallback<?> callback) {
        if (key == null || callback == null) {
            return;
        }
        List<BaseListener> list = listeners.get(key);
        if (list == null) {
            return;
        }
        // For an anonymous EventCallback<L> the type is L, so other listener types under the same
        // key are skipped. A raw callback or a type-variable argument yields Object, which every
        // listener matches.
        Class<?> type = listenerType(callback.getClass());
        EventCallback<Object> cb = (EventCallback<Object>) callback;
        // Iteration runs over a snapshot: listeners attached during delivery wait for the next
        // notification, and one detached meanwhile may still be called in this pass.
        for (BaseListener listener : list) {
            if (type.isInstance(listener)) {
                cb.ob = listener;
                cb.call();
            }
        }
        // Clearing ob keeps the callback from holding the last listener.
        cb.ob = null;
    }

    public void dispatch(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void notifyObservers(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void notifyListeners(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void sendEvent(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void postEvent(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void postToObservers(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void broadcast(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    public void subscribe(EventKeys key, EventCallback<?> callback) {
        post(key, callback);
    }

    /** The type argument that the callback's class gives EventCallback, or Object. */
    private Class<?> listenerType(Class<?> callbackClass) {
        Class<?> cached = callbackTypes.get(callbackClass);
        if (cached != null) {
            return cached;
        }
        Class<?> found = Object.class;
        // Walks up from the callback class, stopping at EventCallback or at the first superclass
        // with type arguments, so subclasses of Notifier or of a parameterized callback class
        // resolve too.
        for (Class<?> c = callbackClass; c != null && c != EventCallback.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                // A parameterized argument such as List<String> is reduced to its raw class, List.
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    found = (Class<?>) arg;
                }
                break;
            }
        }
        callbackTypes.put(callbackClass, found);
        return found;
    }

    // ---- tasks ----

    public void post(Task task) {
        mainHandler.post(task);
    }

    public void post(Handler handler, Task task) {
        (handler != null ? handler : mainHandler).post(task);
    }

    public void postDelayed(long delayMillis, Task task) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void postDelayed(int delayMillis, Task task) {
        postDelayed((long) delayMillis, task);
    }

    public void runDelayed(long delayMillis, Task task) {
        postDelayed(delayMillis, task);
    }

    public void schedule(long delayMillis, Task task) {
        postDelayed(delayMillis, task);
    }

    public void asyncRun(Task task) {
        post(task);
    }

    public void run(Task task) {
        post(task);
    }

    public void postOnUi(Task task) {
        post(task);
    }

    public void runOn(Handler handler, Task task) {
        post(handler, task);
    }

    /** Runs at once on the main thread, else posts the task to it. */
    public void runOnMain(Task task) {
        if (isMainThread()) {
            // Runs call() directly, which is what run() does when posted.
            task.call();
        } else {
            post(task);
        }
    }

    /** Drops a task that has not run yet. */
    public void cancel(Task task) {
        if (task != null) {
            // Removes every pending post of this task from the main Handler only. A task posted
            // through post(Handler, Task) to another handler stays queued.
            mainHandler.removeCallbacks(task);
        }
    }

    public void cancelTask(Task task) {
        cancel(task);
    }

    public void remove(Task task) {
        cancel(task);
    }

    public void removeTask(Task task) {
        cancel(task);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
