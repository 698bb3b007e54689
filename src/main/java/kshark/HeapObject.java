package kshark;

/**
 * An object of a heap dump: a class, an instance, or an array.
 */
public abstract class HeapObject {

    /** A class object. */
    public abstract static class HeapClass extends HeapObject {
    }

    /** The class objects that a graph lists. */
    public abstract static class b_2 extends HeapClass {
    }

    /** An instance of a class. */
    public abstract static class HeapInstance extends HeapObject {
    }

    /** An array of primitive values. */
    public abstract static class c_2 extends HeapObject {
    }
}
