package app.ui2

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/**
 * Tints all layers in this Lottie animation with the given color.
 * The [ColorMatrix] replaces RGB with the color and keeps the alpha.
 */
fun LottieAnimationView.applyColorTint(color: Int) {
    // Each RGB row ignores the input and takes its offset, in 0–255. For example, 0xFF3366 gives
    // every pixel R=255, G=51, B=102. The last row passes alpha through unchanged.
    val colorMatrix = ColorMatrix().apply {
        set(floatArrayOf(
            0f, 0f, 0f, 0f, Color.red(color).toFloat(),
            0f, 0f, 0f, 0f, Color.green(color).toFloat(),
            0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
            0f, 0f, 0f, 1f, 0f
        ))
    }
    // "**" matches every key path, so nested layers are tinted too.
    addValueCallback(
        KeyPath("**"),
        LottieProperty.COLOR_FILTER,
        LottieValueCallback(ColorMatrixColorFilter(colorMatrix))
    )
}
