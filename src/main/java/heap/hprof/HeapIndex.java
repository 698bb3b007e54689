/*
 * Query contract over a parsed heap. It offers lookup by object id, with a variant declared to
 * throw IllegalArgumentException, and class lookup by name. It also exposes class and object
 * counts, GC roots, a shared context, and sequences of classes, instances and primitive arrays.
 */
package heap.hprof;

import java.util.List;

import kshark.HeapObject;
import app.flow.ObjectSequence;

public interface HeapIndex {
    boolean containsObject(long objectId);

    int classCount();

    List<GcRoot> getGcRoots();

    HeapObject findObjectById(long objectId);

    HeapContext getContext();

    HeapObject requireObject(long objectId) throws IllegalArgumentException;

    ObjectSequence<HeapObject.b_2> classes();

    HeapObject.HeapClass findClassByName(String className);

    ObjectSequence<HeapObject.HeapInstance> instances();

    ObjectSequence<HeapObject.c_2> primitiveArrays();

    int objectCount();
}
