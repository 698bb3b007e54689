package cn.zenrevik.base.messagemgr;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A channel of the MessageManager. Each instance gets its own id; a subclass may return another
 * type's id to share its channel.
 */
public class BaseMessageType {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();

    public int getId() {
        return id;
    }
}
