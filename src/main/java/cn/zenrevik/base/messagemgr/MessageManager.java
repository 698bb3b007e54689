/*
 * Keeps observer lists per message type id and runs typed callbacks against them. attach and
 * detach may be called from any thread, since the map and the copy-on-write lists let deliver
 * iterate a snapshot while lists change. Typed delivery always runs on the main thread, one kept
 * observer at a time, through the callback's shared ob field.
 */
package cn.zenrevik.base.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers are kept per message type id: attach adds one, detach removes it. A typed observer
 * callback is run once per kept observer of its type argument, with ob
 * set to it: registerTypedObserver delivers at once on the main thread (or posts there from
 * another thread), unregisterTypedObserver always posts. A plain observer is a task for the main
 * thread: registerObserver posts it, unregisterObserver drops it if it has not run.
 */
public final class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    /**
     * Keyed by BaseMessageType.getId(), so types returning the same id share one list. attach
     * creates each list, and it stays in the map even after it empties.
     */
    private final Map<Integer, List<MessageData>> observers = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public static abstract class BaseTypedObserver<T extends MessageData> {
        public T ob;

        public abstract void call();
    }

    public static abstract class BaseObserver implements Runnable {
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }

    public void attach(BaseMessageType type, MessageData observer) {
        if (type == null || observer == null) {
            return;
        }
        // Lock only when the list is missing, then check again, so two threads attaching the first
        // observer of a type cannot each put a list and lose the other's entry.
        List<MessageData> list = observers.get(type.getId());
        if (list == null) {
            synchronized (observers) {
                list = observers.get(type.getId());
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    observers.put(type.getId(), list);
                }
            }
        }
        ((CopyOnWriteArrayList<MessageData>) list).addIfAbsent(observer);
    }

    public void detach(BaseMessageType type, MessageData observer) {
        if (type == null || observer == null) {
            return;
        }
        List<MessageData> list = observers.get(type.getId());
        if (list != null) {
            list.remove(observer);
        }
    }

    public <T extends MessageData> void registerTypedObserver(BaseMessageType type, BaseTypedObserver<T> callback) {
        // On the main thread the callback runs before this returns; elsewhere it is queued and
        // sees the list as it stands when it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(type, callback);
        } else {
            unregisterTypedObserver(type, callback);
        }
    }

    public <T extends MessageData> void unregisterTypedObserver(final BaseMessageType type, final BaseTypedObserver<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(type, callback);
            }
        });
    }

    public void registerObserver(BaseObserver observer) {
        mainHandler.post(observer);
    }

    /**
     * Removes only pending posts of this same instance; a run already started finishes.
     */
    public void unregisterObserver(BaseObserver observer) {
        mainHandler.removeCallbacks(observer);
    }

    @SuppressWarnings("unchecked")
    private void deliver(BaseMessageType type, BaseTypedObserver<?> callback) {
        if (type == null || callback == null) {
            return;
        }
        List<MessageData> list = observers.get(type.getId());
        if (list == null) {
            return;
        }
        // Only observers of the callback's type argument are handed over; with no usable argument
        // the type is MessageData, which matches every kept observer.
        Class<?> wanted = observerType(callback.getClass());
        BaseTypedObserver<MessageData> cb = (BaseTypedObserver<MessageData>) callback;
        for (MessageData observer : list) {
            if (wanted.isInstance(observer)) {
                cb.ob = observer;
                cb.call();
            }
        }
        // Cleared after the loop so the callback keeps no observer between deliveries.
        cb.ob = null;
    }

    /** The type argument that the callback's class gives BaseTypedObserver. */
    private static Class<?> observerType(Class<?> callbackClass) {
        // Returns the first type argument of the nearest parameterized superclass; for an
        // anonymous new BaseTypedObserver<X>() {...} that is X. A raw chain ends at
        // BaseTypedObserver, and a type variable or parameterized argument is not a Class; both
        // fall back to MessageData.
        for (Class<?> c = callbackClass; c != null && c != BaseTypedObserver.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<?>) arg : MessageData.class;
            }
        }
        return MessageData.class;
    }
}
