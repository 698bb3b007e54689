package account;

import java.util.List;

import app.holiday.HolidaySkinApi;
import app.holiday.HolidaySkinManager;
import app.quarania.QuaraNiaCallback;
import app.quarania.QuaraNiaInfo;
import app.quarania.QuaraNiaPlayManager;
import app.quarania.QuaraNiaPlayer;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.lyric.LyricLine;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.lyric.LyricsLoader;
import app.fm.FmProgramManager;
import zalvotor.ZalvoTor;
import zalvotor.ZalvoTorManager;

/**
 * The app's content modules behind one entry: the current song's lyrics (LyricsLoader), the
 * holiday skin's art and colours by screen type and day/night, the daily recommendation, the
 * guess-like radio and the programme on air on the FM station. KwApp inits, starts and releases
 * them.
 */
public final class LyricManager {
    private static final LyricManager INSTANCE = new LyricManager();

    private final HolidaySkinApi holidaySkin = new HolidaySkinManager();
    private final QuaraNiaPlayManager quaraNia = new QuaraNiaPlayManager();
    private final ZalvoTorManager radio = new ZalvoTorManager();
    private boolean privacyAgreed;

    private LyricManager() {
    }

    public static LyricManager getInstance() {
        return INSTANCE;
    }

    public static void init() {
        INSTANCE.quaraNia.init();
        INSTANCE.radio.init();
    }

    /** Lyrics are fetched from the network only once the user has agreed to the privacy policy. */
    public static void start() {
        if (INSTANCE.privacyAgreed) {
            LyricsLoader.start();
        }
    }

    public static void release() {
        LyricsLoader.stop();
        INSTANCE.quaraNia.release();
        INSTANCE.radio.release();
    }

    public static QuaraNiaPlayer getQuaraNiaMgr() {
        return INSTANCE.quaraNia;
    }

    public static QuaraNiaPlayer getQuaraNiaPlayer() {
        return INSTANCE.quaraNia;
    }

    public static ZalvoTor getRadioMgr() {
        return INSTANCE.radio;
    }

    public static FmProgramManager getFmManager() {
        return FmProgramManager.getInstance();
    }

    public void setPrivacyAgreed(boolean agreed) {
        privacyAgreed = agreed;
    }

    // ---- lyrics ----

    public LyricLine getLyrics() {
        return LyricsLoader.getLyrics();
    }

    public LyricsDefine.LyricsSearchStatus getSearchStatus() {
        return LyricsLoader.getSearchStatus();
    }

    /** Server id of the song whose lyrics were asked for last. */
    public long getCurrentId() {
        return LyricsLoader.getCurrentId();
    }

    /** Hands the current lyrics to the lyric views again, so that they redraw in a new skin. */
    public void reset() {
        LyricsLoader.updateStatus(getLyrics(), toDownloadStatus(getSearchStatus()));
    }

    public void beforeSkinModeChange() {
        reset();
    }

    private static LyricsDefine.DownloadStatus toDownloadStatus(LyricsDefine.LyricsSearchStatus status) {
        switch (status) {
            case SEARCHING:
                return LyricsDefine.DownloadStatus.BEGIN;
            case SUCCESS:
                return LyricsDefine.DownloadStatus.SUCCESS;
            case FAIL:
                return LyricsDefine.DownloadStatus.FAILED;
            default:
                return LyricsDefine.DownloadStatus.NONE;
        }
    }

    // ---- holiday skin: 0 or null where the skin has none ----

    public int getThemeColor(int screenType, boolean dark) {
        return holidaySkin.getElementColor(screenType, dark);
    }

    public int getSkinColor(int screenType, boolean dark) {
        return holidaySkin.getElementColor(screenType, dark);
    }

    public int getPlaybackColor(int screenType, boolean dark) {
        return holidaySkin.getElementColor(screenType, dark);
    }

    public String getBackgroundUrl(int screenType, boolean dark) {
        return holidaySkin.getHomePageBgPath(screenType, dark);
    }

    public String getHolidayImage(int screenType, boolean dark) {
        return holidaySkin.getPlayingPageBgPath(screenType, dark);
    }

    public String getHolidayBgUrl(int screenType, boolean dark) {
        return holidaySkin.getPlayCtrlBgPath(screenType, dark);
    }

    public String getHolidayFgUrl(int screenType, boolean dark) {
        return holidaySkin.getPlayCtrlFgPath(screenType, dark);
    }

    public String getPlayIconUrl(int screenType, boolean dark) {
        return holidaySkin.getPlayBtnPath(screenType, dark);
    }

    public String getPlayImageUrl(int screenType, boolean dark) {
        return holidaySkin.getPlayBtnPath(screenType, dark);
    }

    public String getPauseIconUrl(int screenType, boolean dark) {
        return holidaySkin.getPauseBtnPath(screenType, dark);
    }

    public String getPauseImageUrl(int screenType, boolean dark) {
        return holidaySkin.getPauseBtnPath(screenType, dark);
    }

    // ---- daily recommendation ----

    public void requestRecommendDefault(QuaraNiaCallback callback) {
        quaraNia.requestType0(callback);
    }

    public void requestRecommendTypeOne(QuaraNiaCallback callback) {
        quaraNia.requestType1(callback);
    }

    public void requestRecommendTypeTwo(QuaraNiaCallback callback) {
        quaraNia.requestType2(callback);
    }

    public void playQuaraNiaList(QuaraNiaInfo info, List<Music> musics, int position) {
        quaraNia.playQuaraNia(info, musics, position);
    }
}
