/*
 * A singleton facade that forwards every call to the MessageManager singleton. Observers register
 * per MessageType or globally, and message data is attached to or detached from a type.
 */
package app.message;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.base.messagemgr.MessageManager;

// 消息总线
public final class MessageBus {
    // 单例实例
    private static final MessageBus instance = new MessageBus();

    /**
     * This constructor is package-private, so other classes in this package can create more
     * instances. Every instance still forwards to the same manager, so registrations are shared.
     */
    MessageBus() {}

    public static MessageBus getInstance() {
        return instance;
    }

    public <T extends MessageData> void registerTypedObserver(MessageType type, TypedObserver<T> observer) {
        MessageManager.getInstance().registerTypedObserver(type, observer);
    }

    public void registerObserver(Observer2 observer) {
        MessageManager.getInstance().registerObserver(observer);
    }

    public void attach(MessageType type, MessageData object) {
        MessageManager.getInstance().attach(type, object);
    }

    public void detach(MessageType type, MessageData object) {
        MessageManager.getInstance().detach(type, object);
    }

    public <T extends MessageData> void unregisterTypedObserver(MessageType type, TypedObserver<T> observer) {
        MessageManager.getInstance().unregisterTypedObserver(type, observer);
    }

    public void unregisterObserver(Observer2 observer) {
        MessageManager.getInstance().unregisterObserver(observer);
    }

    /**
     * These empty abstract subclasses expose the manager's typed and untyped observer bases under
     * this package, and callers extend them to build observers.
     */
    public static abstract class TypedObserver<T extends MessageData> extends MessageManager.BaseTypedObserver<T> {}

    public static abstract class Observer2 extends MessageManager.BaseObserver {}
}
