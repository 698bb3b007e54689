package player;

import android.media.AudioAttributes;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.base.bean.PauseLevel;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.RestPlaySrc;

/**
 * The song player of the app: it plays a music list from an index, follows the play mode (0 one
 * song again, 1 list in order, 2 list in a loop, 3 random) and reports to the play control
 * listeners. Positions are in ms.
 */
public interface MusicPlayControl {
    // ---- the list and the song
    MusicList getNowPlayingList();

    MusicList getMusicList();

    MusicList getNowPlayingMusicList();

    MusicList getCurrentList();

    MusicList currentList();

    MusicList getPlayList();

    Music getNowPlayingMusic();

    Music getCurrentMusic();

    int getPlayIndex();

    int getNowPlayingIndex();

    int getCurrentIndex();

    // ---- playing
    boolean play(MusicList list, int index, int position);

    boolean playListAt(MusicList list, int index, int position);

    boolean playWithFlag(boolean autoPlay);

    boolean playNext();

    boolean playPre();

    boolean continuePlay();

    boolean pause();

    boolean pauseWithLevel(PauseLevel level);

    boolean stop();

    boolean stop(String reason, boolean release);

    boolean seek(int position);

    boolean seekTo(int position, RestPlaySrc src);

    boolean restartAt(int position, RestPlaySrc src);

    // ---- state
    boolean isReady();

    PlayProxy.Status getStatus();

    int getCurrentPos();

    int getCurrentPosition();

    int getDuration();

    int getBufferPos();

    int getStartPos();

    int getEndPos();

    int getAudioSessionId();

    int getPlayerType();

    int getPlayMode();

    void setPlayMode(int mode);

    void setPlayFrom(PlayFrom playFrom);

    // ---- options
    boolean isKaraoke();

    boolean isKaraokeOpen();

    boolean isPlayKaraoke();

    void setKaraoke(boolean open, String src);

    boolean isPlayCloudSource();

    void setCloudSource(boolean cloudSource);

    boolean isAuditionMode();

    boolean hasBcms(Music music);

    void setInterceptPlay(boolean intercept);

    void setVoiceTipPlaying(boolean playing);

    void setTryEndPauseTime(int seconds);

    void setPlayerVolumeRate(float rate);

    void setFFTDataEnable(boolean enable);

    void setAudioAttributes(AudioAttributes attributes);
}
