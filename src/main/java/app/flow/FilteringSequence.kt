package app.flow

/**
 * Yields the source items that pass the predicate; rejected items are skipped.
 */
class FilteringSequence<T>(private val sequence: ObjectSequence<T>, private val predicate: (T) -> Boolean) : ObjectSequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val sourceIterator: Iterator<T> = sequence.iterator()
        private var nextItem: T? = null


        // -1 -> we need to find next item
        // 0 -> end of collection
        // 1 -> next is found
        private var state = -1

        // Source items are checked until one passes; the end of the source ends the sequence
        private fun advance() {
            while (sourceIterator.hasNext()) {
                val item = sourceIterator.next()
                if (predicate(item)) {
                    state = 1
                    nextItem = item
                    return
                }
            }
            state = 0
        }

        override fun hasNext(): Boolean {
            // Repeated hasNext calls keep the found item until next consumes it.
            if (state == -1) advance()
            return state == 1
        }

        override fun next(): T {
            if (state == -1) advance()

            // Once the end is reached, state stays 0, so every later next call throws.
            if (state == 0) throw NoSuchElementException()
            val tmpNext = nextItem as T
            nextItem = null
            // Reset so the following call pulls a fresh source item.
            state = -1
            return tmpNext;
        }
    }
}
