/*
 * Lists the four day/night choices and resolves the stored choice from the settings map by
 * ordinal. FLOW_SYSTEM is the fallback.
 */
package cn.zenrevik.kwmusiccar.util

import app.delegate.ModuleFacade

enum class DayNightType {
    FLOW_SYSTEM,
    LIGHT,
    NIGHT,
    FLOW_TIME;

    companion object {
        /**
         * Returns null rather than throwing when ordinal matches no entry, e.g. -1 or 4.
         */
        fun fromOrdinal(ordinal: Int): DayNightType? {
            for (dayNightType in values()) {
                if (dayNightType.ordinal == ordinal) {
                    return dayNightType
                }
            }
            return null
        }

        /**
         * Re-reads the settings map on each access. The stored value is an ordinal, not the skin
         * code. A missing key or an out-of-range number such as 7 both give FLOW_SYSTEM.
         */
        val savedType: DayNightType
            get() = fromOrdinal(
                (ModuleFacade.impl.getSettingsMap()["SETTING_DAY_NIGHT_MODEL_STATE"] as Int?
                    ?: FLOW_SYSTEM.ordinal).toInt()
            ) ?: FLOW_SYSTEM
    }
}
