package apk.customizer

/**
 * The customizer a car maker's channel build supplies through ServiceLoader; CustomizerLocator
 * prefers it to a plain PlaybackController provider. Every member keeps PlaybackController's
 * default unless the channel overrides it.
 */
interface ChannelCustomizer : PlaybackController
