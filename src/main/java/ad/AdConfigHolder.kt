package ad

/**
 * The ad service's settings for the player. Stand-in: the ad service is not rebuilt and gives no
 * settings, so an ad in the player keeps its controls off.
 */
class AdConfigHolder private constructor() {

    /** Whether the player's controls (seeking) stay on while an ad plays. */
    fun isControlEnabled(): Boolean = false

    companion object {
        val instance: AdConfigHolder = AdConfigHolder()
    }
}
