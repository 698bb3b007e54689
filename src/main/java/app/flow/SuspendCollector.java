/*
 * Base class for emitting elements from Java with Kotlin continuations. emitFlow hands the
 * sequence's iterator to emitIterator and translates the result.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import java.util.Iterator;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class SuspendCollector<T> {
    public abstract Object emit(T element, Continuation<? super Unit> continuation);

    public abstract Object emitIterator(Iterator<? extends T> iterator, Continuation<? super Unit> continuation);

    public final Object emitFlow(ObjectSequence<? extends T> flow, Continuation<? super Unit> continuation) {
        Object emitIterator = emitIterator(flow.iterator(), continuation);
        // COROUTINE_SUSPENDED is passed through so the caller suspends. Any other result is
        // replaced with Unit.
        if (emitIterator == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return emitIterator;
        }
        return Unit.INSTANCE;
    }
}
