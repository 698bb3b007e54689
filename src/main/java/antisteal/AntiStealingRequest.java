package antisteal;

import android.os.Handler;
import android.os.SystemClock;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.ok.OkHttpSession;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.unkeep.service.downloader.antistealing.InvalidSidType;
import encrypt.EncryptInfo;
import prefs.PreferenceStore;
import task.Cancelable;

/**
 * Asks the server for the play link of a song (the anti-stealing request): GET /api/antisteal with
 * the song id, quality, download type and the request kind of the subclass. The answer, an
 * {@link EncryptInfo}, reaches the listener on the given handler unless the request was cancelled;
 * a refused session is reported to onInvalidSid first.
 */
public abstract class AntiStealingRequest implements Cancelable {

    /** What to ask for. quality and downType are ordinals of MusicQuality and DownType. */
    public static class Params {
        public Music music;
        public int downType;
        public int quality;
        public String lastPlayPath;
    }

    private final AntiStealingListener listener;
    private final Handler handler;
    private volatile boolean cancelled;
    private volatile OkHttpSession session;
    private volatile HttpResult httpResult;

    protected AntiStealingRequest(AntiStealingListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    /** The request kind sent as "type". */
    protected abstract String getType();

    /** Extra query values of a request kind. */
    protected void addParams(Params params, Map<String, Object> query) {
    }

    public HttpResult getHttpResult() {
        return httpResult;
    }

    public String buildUrl(Params params) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("type", getType());
        query.put("rid", params.music == null ? 0 : params.music.musicRid);
        MusicQuality[] qualities = MusicQuality.values();
        if (params.quality >= 0 && params.quality < qualities.length) {
            query.put("quality", qualities[params.quality].getCode());
        }
        query.put("downType", params.downType);
        query.put("uid", PreferenceStore.getString("", "login_uid", ""));
        query.put("sid", PreferenceStore.getString("", "login_sid", ""));
        addParams(params, query);
        return UrlManagerUtils.buildUrl("/api/antisteal", query);
    }

    public void request(Params params) {
        final long start = SystemClock.elapsedRealtime();
        final String url = buildUrl(params);
        KwThreadPool.runJob(KwThreadPool.JobType.NET, () -> {
            if (cancelled) {
                return;
            }
            OkHttpSession s = new OkHttpSession();
            session = s;
            HttpResult result = s.get(url);
            httpResult = result;
            EncryptInfo info = null;
            String error = null;
            if (result.isSuccess() && result.data != null) {
                try {
                    info = EncryptInfo.fromJson(new JSONObject(result.getContent()));
                    if (!info.isSuccess()) {
                        error = String.valueOf(info.code);
                    }
                } catch (Exception e) {
                    error = "parse error: " + e.getMessage();
                }
            } else {
                error = "http " + result.code + " " + result.message;
            }
            deliver(error == null, error == null ? "" : error, info, SystemClock.elapsedRealtime() - start);
        });
    }

    private void deliver(boolean success, String errorCode, EncryptInfo info, long time) {
        Runnable r = () -> {
            if (!cancelled && listener != null) {
                if (info != null && info.isInvalidSid()) {
                    listener.onInvalidSid(InvalidSidType.SAME_SID, info, false);
                }
                listener.onAntiStealingFinished(this, success, errorCode, info, time);
            }
        };
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        OkHttpSession s = session;
        if (s != null) {
            s.cancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
