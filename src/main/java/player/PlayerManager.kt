package player

import cn.zenrevik.base.bean.Music
import cn.zenrevik.base.http.ServerCall
import cn.zenrevik.base.util.BasicModeRequestParam
import cn.zenrevik.base.util.UrlManagerUtils
import cn.zenrevik.service.DownloadProxy
import org.json.JSONObject
import parser.ParserFactory

/**
 * Finds the play address of a song for the basic-mode player: play asks the server for it
 * (SongUrlRequest) and hands a non-empty address to the URL listener on the main thread.
 */
class PlayerManager private constructor() {
    private var urlListener: ((String) -> Unit)? = null

    fun setUrlListener(listener: ((String) -> Unit)?) {
        urlListener = listener
    }

    fun play(music: Music) {
        val request = SongUrlRequest()
        request.setRid(music.musicRid)
        request.setDownType(DownloadProxy.DownType.PLAY)
        val body = BasicModeRequestParam.getProxySongUrlParam(request).toString()
        val parser = ParserFactory.forData { data -> if (data is JSONObject) data.optString("url") else data.toString() }
        ServerCall.start(UrlManagerUtils.buildUrl(request), body, parser) { result ->
            val url = result.data
            if (result.isOk && !url.isNullOrEmpty()) {
                urlListener?.invoke(url)
            }
        }
    }

    companion object {
        @JvmStatic
        val instance = PlayerManager()
    }
}
