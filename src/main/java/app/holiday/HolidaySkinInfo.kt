/*
 * Mutable record with nullable id, URL and md5 strings and three Long times that default to zero.
 */
package app.holiday

data class HolidaySkinInfo(
    var resId: String? = null,
    var resUrl: String? = null,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var curTime: Long = 0,
    var md5: String? = null
)
