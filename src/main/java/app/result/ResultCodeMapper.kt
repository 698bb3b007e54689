/*
 * Translates a request outcome code into a parser result code written through setResultCode; each
 * branch sets exactly one code, with 0 becoming 200, a group of four codes sharing 20003, and
 * every unlisted code falling through to 30001.
 */
package app.result

import cn.zenrevik.base.http.HttpResult
import app.model2.RequestResult

object ResultCodeMapper {
    @JvmStatic
    fun mapResultCode(dataResult: RequestResult<*>, parserResult: ParserResult<*>) {
        if (dataResult.code == 0) {
            parserResult.setResultCode(200)
            return
        }

        if (dataResult.code == 3000 ||
            dataResult.code == 3001 ||
            dataResult.code == 3102 ||
            dataResult.code == 3005
        ) {
            parserResult.setResultCode(20003)
            return
        }

        if (dataResult.code == 3003) {
            parserResult.setResultCode(20002)
        } else if (dataResult.code == 2000) {
            // HTTP failure: report the HTTP result code offset by 10000
            val httpResult: HttpResult? = dataResult.httpResult
            val httpResultCode = if (httpResult != null) {
                httpResult.code
            } else {
                0
            }
            // For example, an HTTP result code of 404 gives 10404, and a missing HttpResult gives
            // 10000.
            parserResult.setResultCode(httpResultCode + 10000)
        } else if (dataResult.code == 1003) {
            parserResult.setResultCode(30003)
        } else {
            parserResult.setResultCode(30001)
        }
    }
}
