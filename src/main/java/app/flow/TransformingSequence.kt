/*
 * Lazily maps each source item through transformer on every next call and ends when the source
 * ends; flatten builds a FlatteningSequence from the same source and transformer.
 */
package app.flow

class TransformingSequence<T, R>(private val sequence: ObjectSequence<T>, private val transformer: (T) -> R) : ObjectSequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val sourceIterator: Iterator<T> = sequence.iterator()
        override fun hasNext(): Boolean = sourceIterator.hasNext()
        override fun next(): R = transformer(sourceIterator.next())
    }

    fun <E> flatten(
        iterator: (R) -> Iterator<E>
    ): ObjectSequence<E>
             = FlatteningSequence<T, R, E>(sequence, transformer,iterator)
}
