package model

/**
 * A stop on a DotProgressBar: its position (0..100), the half height of its tick line, the label
 * drawn under it (empty for a plain tick), the value it stands for, and the text shown on the knob
 * when it is selected.
 */
class DotInfo(
    val position: Float,
    private val lineHalfHeight: Int,
    private val label: String,
    val value: Float,
    val text: String
) {
    fun position(): Float = position

    fun lineHalfHeight(): Int = lineHalfHeight

    fun label(): String = label

    fun title(): String = text
}
