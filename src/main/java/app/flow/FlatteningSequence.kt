package app.flow

/**
 * Yields, in order, the items of the iterator that iterator gives for each transformed source
 * item; empty inner iterators are skipped.
 */
class FlatteningSequence<T, R, E>(
    private val sequence: ObjectSequence<T>,
    private val transformer: (T) -> R,
    private val iterator: (R) -> Iterator<E>
) : ObjectSequence<E> {
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        private val sourceIterator: Iterator<T> = sequence.iterator()
        private var itemIterator: Iterator<E>? = null

        // Moves to the next source item whose inner iterator has items; false at the end.
        private fun ensureItemIterator(): Boolean {
            while (itemIterator?.hasNext() != true) {
                if (!sourceIterator.hasNext()) {
                    return false
                }
                itemIterator = iterator(transformer(sourceIterator.next()))
            }
            return true
        }

        override fun hasNext(): Boolean = ensureItemIterator()

        override fun next(): E {
            if (!ensureItemIterator()) {
                throw NoSuchElementException()
            }
            return itemIterator!!.next()
        }
    }
}
