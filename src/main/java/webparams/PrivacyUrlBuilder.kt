/*
 * Builds a privacy page URL: the user party info list URL for that type, otherwise the privacy URL
 * with type=value appended directly. It then adds nightMode as 1 or 0, then channel and source,
 * each joined with &.
 */
package webparams

import cn.zenrevik.base.util.DeviceInfo
import cn.zenrevik.base.util.DeviceUtils2
import cn.zenrevik.base.util.UrlConfig
import com.zenrevik.h5.util.PrivacyType

object PrivacyUrlBuilder {
     fun buildUrl(type: PrivacyType, isNight: Boolean): String {
        val url: StringBuilder
        if (type === PrivacyType.USER_PARTY_INFOS_LIST) {
            url = StringBuilder(UrlConfig.getUserPartyInfosListUrl())
        } else {
            url = StringBuilder(UrlConfig.getPrivacyUrl())
            url.append("type=").append(type.value)
        }
        url.append("&nightMode=").append(if (isNight) 1 else 0)
            .append("&channel=").append(DeviceUtils2.getChannel())
            .append("&source=").append(DeviceInfo.SOURCE)
        return url.toString()
    }
}
