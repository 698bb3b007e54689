/*
 * Maps a path string to a cover URL in the private SharedPreferences file "CoverLinkCache", which
 * is opened lazily through the app instance on first use. Writes use commit, so each put or remove
 * finishes before the call returns.
 */
package cn.zenrevik.mod.lyric

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import cn.zenrevik.kwmusiccar.KwApp

object CoverLinkCache {
	/**
	 * 存储string键值对的`SharedPreferences`实例
	 */
	private val sp: SharedPreferences by lazy {
		KwApp.getInstance().getSharedPreferences("CoverLinkCache", Context.MODE_PRIVATE)
	}

	/**
	 * 查询缓存的封面
	 */
	fun getCoverLink(path: String): String? {
		return sp.getString(path, null)
	}

	/**
	 * 移除缓存的封面
	 */
	@SuppressLint("ApplySharedPref")
	fun removeCoverLink(path: String) {
		with(sp.edit()) {
			remove(path)
			// commit writes synchronously; its boolean result is ignored here.
			commit()
		}
	}

	/**
	 * 保存设置的封面
	 */
	@SuppressLint("ApplySharedPref")
	fun putCoverLink(path: String, url: String) {
		with(sp.edit()) {
			putString(path, url)
			commit()
		}
	}
}
