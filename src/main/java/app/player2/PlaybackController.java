/*
 * Contract for playback control: it exposes a non-null Player, starts album playback from a song
 * list, stops and releases it, reports readiness, and signals completion through Callback.
 */
package app.player2;

import androidx.annotation.NonNull;

import app.player.control.Player;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;

import java.util.List;

/**
 * 播放的总控器
 */
public interface PlaybackController {
	@NonNull
	Player getPlayer();

	boolean playAlbum(AlbumInfo album, List<Music> songList, int start, int cur, int maxNum);

	void stop();

	void release();

	void setCallback(Callback callback);

	boolean isReady();

	interface Callback {

		void onComplete();
	}
}
