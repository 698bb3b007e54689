/*
 * Stores up to ten integer settings by id in an array, with a bit mask recording which ids have
 * been assigned. The typed getters return the stored value only when its bit is set, and a fixed
 * fallback otherwise. merge copies every assigned entry of another instance over this one.
 */
package http2

class Settings2 {
  // Bit i is set once values[i] has been assigned.
  private var presentMask = 0
  private val values = IntArray(10)

  /**
   * Returns 0 for an id that was never assigned, so check contains first.
   */
  operator fun get(i: Int) = values[i]

  fun getHeaderTableSize(): Int = if (presentMask and (1 shl 1) != 0)
    values[1] else -1

  fun getInitialWindowSize(defaultValue: Int): Int {
    return if (presentMask and (1 shl 7) != 0)
      values[7] else defaultValue
  }

  fun getMaxFrameSize(): Int {
    return if (presentMask and (1 shl 5) != 0)
      values[5] else 0xffff
  }

  fun getMaxConcurrentStreams(): Int {
    return if (presentMask and (1 shl 4) != 0)
      values[4] else Integer.MAX_VALUE
  }

  fun size(): Int = java.lang.Integer.bitCount(presentMask)

  operator fun set(id: Int, value: Int): Settings2 {
    // Out-of-range ids are ignored, and neither the mask nor the array changes.
    if (id >= 0 && id < values.size) {
      presentMask = presentMask or (1 shl id)
      values[id] = value
    }
    return this
  }

  operator fun contains(id: Int): Boolean {
    return (presentMask and (1 shl id)) != 0
  }

  fun merge(other: Settings2) {
    for (i in 0 until 10) {
      if (i !in other) continue
      set(i, other[i])
    }
  }

  companion object
}
