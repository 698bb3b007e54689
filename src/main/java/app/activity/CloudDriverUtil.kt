package app.activity

import android.content.DialogInterface
import account.PlayerManager
import app.fm.PlayerInfo
import stats.StatisticsReporter
import cn.zenrevik.base.bean.Music
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import event.EventNames
import java.util.HashMap

object CloudDriverUtil {
    private val TAG = "CloudDriverUtil"
    /**
     * Source label passed to StatisticsReporter.report by playCloudFromPlayer.
     */
    private val statSource: String = "车载6_0->播放页->云盘资源"

    private fun showCopyrightDialog(songs: List<Music>, playIndex: Int) {
        val music = songs[playIndex]
        val msg = "此文件不可播放，是否使用云盘资源《" + music.name + "》进行播放"
        // The dialog is shown on the activity that ActivityLifecycleHub reports as current, and it
        // cannot be cancelled, so it only closes through its click listener.
        DialogUtils.showTextButtonsDialog(
            ActivityLifecycleHub.current().currentActivity(), "", msg,
            "继续播放", "暂不播放",
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                onCopyrightConfirm(
                    music,
                    songs,
                    playIndex,
                    dialog,
                    which
                )
            }).setCancelable(false)
    }

    private fun onCopyrightConfirm(
        music: Music, songs: List<Music>, playIndex: Int, dialog: DialogInterface, which: Int
    ) {
        // Only the positive button plays the cloud copy; any other button just dismisses the
        // dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val cloudMusic =
                PlayerManager.accountManager().requestCloudSource(music)
            // A non-empty result is required before playback; otherwise nothing is played, the
            // dialog still closes and no skip follows.
            if (cloudMusic.length > 0) {
                PlayController.getInstance()
                    .setCloudSource(true, "PlayNoCopyRightCloudMusic")
                // setSign changes the Music object inside the given list, so the replaced playlist
                // carries the cloud source at playIndex.
                songs[playIndex].setSign(cloudMusic, "showPLayCloudDialog")

                PlayController.getInstance().replacePlaylistAndPlay(songs, playIndex)
            }
        }
        dialog.dismiss()
    }

    fun isCloudMusic(music: Music?): Boolean {
        return music != null && music.musicPlayType == 1
    }

    fun playNoCopyrightMusic() {
        val curInfo =
            PlayerManager.playerInfo().currentMusic()
        // When the current song is eligible and found in the playlist, the dialog replaces the
        // skip; the early return below keeps the toast and auto-advance from running while the
        // dialog is open.
        if (PlayerManager.accountManager().isNoCopyright(curInfo)) {
            val songs =
                PlayerManager.playerInfo().playlist().musics()
            if (songs != null) {
                // indexOf returns -1 when the current song is not in the playlist, which falls
                // through to the toast-and-skip path.
                val index: Int = songs.indexOf(curInfo)
                if (index >= 0) {
                    showCopyrightDialog(songs, index)
                    return
                }
            }
        }
        ToastUtil.postToastForced(
            KwApp.getInstance().getResources().getString(R.string.nocopyright)
        )
        PlayController.getInstance().autoPlayNextMusic(true)
    }

    /**
     * Returns true when the dialog has taken over playback, so the caller should not start the
     * song itself; playIndex must be a valid index into songs.
     */
    fun playMusicWithCopyright(songs: List<Music>, playIndex: Int): Boolean {
        val curInfo = songs[playIndex]
        if (curInfo != null && PlayerManager.accountManager().isNoCopyright(curInfo)) {
            showCopyrightDialog(songs, playIndex)
            return true
        }
        return false
    }

    // 上报统计后，以云盘资源重新播放当前列表
    fun playCloudFromPlayer() {
        val playList: PlayerInfo? =
            PlayerManager.playerInfo()
        if (playList == null) {
            return
        }
        val curMusic: Music? = playList.currentMusic()
        if (curMusic != null) {
            //运营统计
            val paramMap: MutableMap<String, String> = HashMap<String, String>()
            paramMap.put("EVENT_NAME", EventNames.currentEventName())
            paramMap.put("page_id", "MusicPlaying")
            val rid: Long = curMusic.musicRid
            // elem_id is added only for a positive rid; elem_name is always sent.
            if (rid > 0) {
                paramMap.put("elem_id", rid.toString())
            }
            val musicName = curMusic.name
            paramMap.put("elem_name", musicName)
            StatisticsReporter.report(
                statSource,
                EventNames.currentEventName(),
                paramMap
            )
            // Cloud mode is turned on before replayFrom restarts the list at the current position.
            PlayController.getInstance().setCloudSource(true, "playCloudMusic")
            playList.replayFrom(playList.playlist(), playList.currentPosition())
        }
    }
}
