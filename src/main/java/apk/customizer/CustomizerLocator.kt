/*
 * Picks the PlaybackController once, when the object is first used, through ServiceLoader. It
 * prefers the first ChannelCustomizer provider, then the first PlaybackController provider, and
 * otherwise uses DefaultCustomizer, which keeps every interface default.
 */
package apk.customizer

import logging.Logger
import java.util.ServiceLoader

object CustomizerLocator {
    /**
     * Resolved during object initialization, so providers added later are not picked up.
     */
    val customizer: PlaybackController = findCustomizer()

    private fun findCustomizer(): PlaybackController {
        val channelCustom = ServiceLoader.load(ChannelCustomizer::class.java).firstOrNull()
        if (channelCustom != null) {
            Logger.debug("APKCustomizer", "[findProxy] channelCustomizer=$channelCustom")
            return channelCustom
        }
        val apkCustomizer = ServiceLoader.load(PlaybackController::class.java).firstOrNull()
        Logger.debug("APKCustomizer", "[findProxy] apkCustomizer=$apkCustomizer")
        return apkCustomizer ?: DefaultCustomizer()
    }

    class DefaultCustomizer : PlaybackController
}
