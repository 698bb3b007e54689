/*
 * Defines the bus channels as EventKeys objects: each new EventKeys() opens a separate channel,
 * and every other constant is an alias that names one of those objects. Because EventBus matches
 * keys by identity, a listener attached under any alias gets notifications posted under any other
 * alias of the same object, filtered only by callback type. Each alias must stay below the
 * constant it names, since a static field initializer cannot refer forward to a field declared
 * later.
 */
package event;

/**
 * Keys of the EventBus, told apart by identity. Where the app attaches one kind of listener under
 * several names and notifies it under another, those names are one key, so that the notification
 * reaches them (the bus hands a callback only to listeners of its own type).
 */
public class EventKeys {

    /**
     * Public, so code can make a private channel that no constant equals.
     */
    public EventKeys() {
    }

    // App lifecycle, exit, network state (CompositeListener, AppObserver)
    public static final EventKeys APP_OBSERVER = new EventKeys();
    /**
     * A listener attached under NETWORK, for example, also receives notifications posted under
     * APP_EXIT when the callback type matches.
     */
    public static final EventKeys COMPOSITE = APP_OBSERVER;
    public static final EventKeys APP = APP_OBSERVER;
    public static final EventKeys APP_EXIT = APP_OBSERVER;
    public static final EventKeys APP_STATE = APP_OBSERVER;
    public static final EventKeys NETWORK = APP_OBSERVER;
    public static final EventKeys NETWORK_STATE = APP_OBSERVER;
    public static final EventKeys NETWORK_STATE_CHANGED = APP_OBSERVER;
    public static final EventKeys NET_PING = APP_OBSERVER;
    public static final EventKeys FINISH_PAGE = APP_OBSERVER;
    public static final EventKeys PLAYBACK_CHECK = APP_OBSERVER;

    // Playback and play control
    public static final EventKeys PLAY_CONTROL = new EventKeys();
    /**
     * All player names here share PLAY_CONTROL, including KARAOKE and musicChanged.
     */
    public static final EventKeys PLAYER = PLAY_CONTROL;
    public static final EventKeys PLAYER_OBSERVER = PLAY_CONTROL;
    public static final EventKeys PLAYER_STATE = PLAY_CONTROL;
    public static final EventKeys PLAYER_ERROR = PLAY_CONTROL;
    public static final EventKeys OBSERVER_PLAY = PLAY_CONTROL;
    public static final EventKeys OBSERVER_PLAY_CONTROL = PLAY_CONTROL;
    public static final EventKeys PLAY_CONTROL_OBSERVER = PLAY_CONTROL;
    public static final EventKeys MUSIC_PLAY = PLAY_CONTROL;
    public static final EventKeys MUSIC_SWITCH = PLAY_CONTROL;
    public static final EventKeys KARAOKE = PLAY_CONTROL;
    public static final EventKeys musicChanged = PLAY_CONTROL;

    // Music lists and favourites
    public static final EventKeys MUSIC_LIST = new EventKeys();
    /**
     * Lists and favourites share MUSIC_LIST; FAVORITE and PLAYLIST are not separate channels.
     */
    public static final EventKeys LIST = MUSIC_LIST;
    public static final EventKeys LIST_MGR = MUSIC_LIST;
    public static final EventKeys LOCAL_LIST = MUSIC_LIST;
    public static final EventKeys PLAYLIST = MUSIC_LIST;
    public static final EventKeys FAVORITE = MUSIC_LIST;
    public static final EventKeys OBSERVER_LIST = MUSIC_LIST;
    public static final EventKeys MUSIC_LIST_CHANGED = MUSIC_LIST;
    public static final EventKeys EVENT_MUSICLIST_DATASET_CHANGED = MUSIC_LIST;
    public static final EventKeys musicListKey = MUSIC_LIST;

    // Downloads and the music cache
    public static final EventKeys DOWNLOAD = new EventKeys();
    /**
     * MUSIC_CACHE shares the download channel, so cache and download notifications reach the same
     * listeners.
     */
    public static final EventKeys DOWNLOAD_MGR = DOWNLOAD;
    public static final EventKeys OBSERVER_DOWNLOAD = DOWNLOAD;
    public static final EventKeys MUSIC_CACHE = DOWNLOAD;

    // User info and login
    public static final EventKeys USER_INFO = new EventKeys();
    public static final EventKeys LOGIN = USER_INFO;
    public static final EventKeys MSG_ON_LOGIN = USER_INFO;
    public static final EventKeys OBSERVER_USERINFO = USER_INFO;
    public static final EventKeys USER_CHANGE = USER_INFO;
    public static final EventKeys KICK_OUT_LOGIN = USER_INFO;
    public static final EventKeys userLoginKey = USER_INFO;
    /**
     * adStateChanged rides on USER_INFO, so its listeners also see user and login notifications of
     * their type.
     */
    public static final EventKeys adStateChanged = USER_INFO;

    /**
     * A channel of its own: notifications posted under LOGIN, which is USER_INFO, do not reach
     * listeners attached under LOGIN_STATE, and the reverse holds too.
     */
    public static final EventKeys LOGIN_STATE = new EventKeys();
    public static final EventKeys LOGIN_STATE_LEGACY = LOGIN_STATE;
    public static final EventKeys USER_STATE = LOGIN_STATE;

    public static final EventKeys VIP_INFO = new EventKeys();
    public static final EventKeys VIP_MGR = VIP_INFO;

    public static final EventKeys BIND = new EventKeys();
    public static final EventKeys VIP_BIND = BIND;

    // Skin and deep (night) mode
    public static final EventKeys SKIN_CHANGED = new EventKeys();
    /**
     * RECORD_OBSERVER, SERVICE_STATE and PLACEHOLDER_1 all share the skin channel.
     */
    public static final EventKeys RECORD_OBSERVER = SKIN_CHANGED;
    public static final EventKeys SERVICE_STATE = SKIN_CHANGED;
    public static final EventKeys PLACEHOLDER_1 = SKIN_CHANGED;

    public static final EventKeys DEEP_MODE = new EventKeys();
    /**
     * Separate from DEEP_MODE; a listener must attach under each key it wants.
     */
    public static final EventKeys AUTO_DEEP_MODE = new EventKeys();

    public static final EventKeys RECOMMEND_SWITCH = new EventKeys();

    public static final EventKeys BUFFERING = new EventKeys();
    /**
     * MAIN_RESUME and BUFFERING are one channel.
     */
    public static final EventKeys MAIN_RESUME = BUFFERING;

    // Collected and changed library items
    public static final EventKeys QUKU_ITEM_OBSERVER = new EventKeys();
    public static final EventKeys ALBUM_COLLECT_STATUS = QUKU_ITEM_OBSERVER;

    public static final EventKeys SHARE_RESULT = new EventKeys();
    public static final EventKeys SHARE_RESULT_OBSERVER = SHARE_RESULT;

    /**
     * Distinct from LYRIC below; the two do not share listeners.
     */
    public static final EventKeys LYRIC_OBSERVER = new EventKeys();

    public static final EventKeys LYRIC = new EventKeys();
    public static final EventKeys LYRIC_SWITCH = LYRIC;

    public static final EventKeys FM_LISTENER = new EventKeys();
    public static final EventKeys FM_PLAY_CONTROL = FM_LISTENER;

    // Web pages and their JavaScript bridge
    public static final EventKeys WEB_JS = new EventKeys();
    public static final EventKeys JS_EVENT = WEB_JS;
    /**
     * JS_CALLBACK, JSON_MESSAGE and PAY each have their own instance, apart from WEB_JS and
     * JS_EVENT.
     */
    public static final EventKeys JS_CALLBACK = new EventKeys();
    public static final EventKeys JSON_MESSAGE = new EventKeys();
    public static final EventKeys PAY = new EventKeys();

    public static final EventKeys FREE_MODE_OBSERVER = new EventKeys();
    /**
     * PLACEHOLDER_10 is another name for FREE_MODE_OBSERVER.
     */
    public static final EventKeys PLACEHOLDER_10 = FREE_MODE_OBSERVER;

    /**
     * The keys from here on have no aliases; each is a channel of its own.
     */
    public static final EventKeys ACTION = new EventKeys();
    public static final EventKeys COLLECT = new EventKeys();
    public static final EventKeys LIMIT_FREE = new EventKeys();
    public static final EventKeys SEEK = new EventKeys();
    public static final EventKeys STATISTICS = new EventKeys();
    public static final EventKeys START_UP_CONFIG = new EventKeys();
    public static final EventKeys TAB_SWITCH = new EventKeys();
    public static final EventKeys TIMER_TICK = new EventKeys();
    public static final EventKeys VOLUME_OBSERVER = new EventKeys();
}
