/*
 * Creates lyric objects for a track and returns null instead when musicType is 2, so callers must
 * handle a missing lyric.
 */
package lyric

import cn.zenrevik.base.bean.Music
import cn.zenrevik.mod.lyric.Lyric
import cn.zenrevik.mod.lyric.LyricWithExtra

object LyricFactory {
    fun createLyric(music: Music): Lyric? {
        return if (music.musicType == 2) null else Lyric(music)
    }

    fun createLyricWithExtra(music: Music, flag: Boolean, relatedMusic: Music?): LyricWithExtra? {
        return if (music.musicType == 2) null else LyricWithExtra(music, flag, relatedMusic)
    }
}
