/*
 * Parses a startup-config JSON response into a RequestResult holding a StartUpConfig. Fields come
 * from the "data" object through org.json opt getters, so a missing key gives false, an empty
 * string or 0.
 */
package app.startup2

import app.model2.RequestResult
import cn.zenrevik.base.bean.quku.StartUpConfig
import org.json.JSONObject

object StartUpConfigParser {
    fun parse(jsonObject: JSONObject): RequestResult<StartUpConfig?> {
        val requestResult = RequestResult<StartUpConfig?>()
        val data = jsonObject.optJSONObject("data")
        val result = StartUpConfig()
        // When "data" is absent, the result still carries a default StartUpConfig rather than
        // null.
        if (data != null) {
            result.setKidMode(data.optBoolean("kidMode"))
            result.setKidMode(data.optBoolean("kidMode"))
            result.setNewYearSkin(data.optString("newYearSkin"))
            result.setSaveTrafficNum(data.optInt("saveTrafficNum"))
            result.setQq(data.optString("qq"))
        }
        requestResult.setData(result)
        return requestResult
    }
}
