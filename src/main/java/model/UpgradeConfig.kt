package model

/**
 * An app update offered by the server: the pictures of its dialog, the package to install, how
 * often the dialog may show (tipNumber in all, tipDayNumber a day) and whether it must be taken.
 */
class UpgradeConfig {
    var id: Long = 0
    var backgroundPic: String? = null
    var exitPic: String? = null
    var installPic: String? = null
    var apkInfo: ApkInfo? = null
    var tipNumber: Int = 0
    var tipDayNumber: Int = 0

    @get:JvmName("isPopUp")
    var popUp: Boolean = false

    @get:JvmName("isForceUpgrade")
    var forceUpgrade: Boolean = false

    /** The server sends no such switch: the dialog comes first, and the download on its answer. */
    fun isDownloadFirst(): Boolean = false
}
