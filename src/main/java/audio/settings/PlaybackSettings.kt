/*
 * Holds a tag string and a volume, defaulting to empty and zero.
 */
package audio.settings

class PlaybackSettings {
    var tag: String = ""
    var volume: Float = 0.0f
}
