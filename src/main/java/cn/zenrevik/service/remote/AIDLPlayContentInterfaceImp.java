/*
 * Routes the play service's calls, each tagged with a player type, to the IContentPlayManager
 * registered for that type. One PlayDelegateListener is shared: setDelegate hands it to every
 * manager, and addPlayManager hands it to managers added later, so the two calls may come in
 * either order. Start and stop positions are remembered here per type rather than asked of the
 * manager. Prefetch and effects reach only managers that also implement Prefetcher or
 * EffectControl, while app id, car effect and super sound requests are only logged.
 */
package cn.zenrevik.service.remote;

import android.media.AudioAttributes;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.remote.manager.IContentPlayManager;
import delegate.PlayDelegateListener;
import logging.Logger;
import message.MessageHandler;
import playback.EffectControl;
import playback.Prefetcher;

/**
 * The play service's binder: each call goes to the play manager added for its player type.
 * Commands run on the service's handler thread, in call order; reads answer at once. A type with
 * no manager is ignored and reads give 0.
 */
public class AIDLPlayContentInterfaceImp extends AIDLPlayContentInterface.Stub {
    private static final String TAG = "AIDLPlayContentImp";

    /**
     * Keyed by player type; read and written only under this object's lock, through get,
     * addPlayManager, setDelegate and release.
     */
    private final SparseArray<IContentPlayManager> managers = new SparseArray<>();
    /**
     * Written on the caller's thread at play and stop time; a type never played or stopped reads
     * as 0, the SparseIntArray default.
     */
    private final SparseIntArray startPositions = new SparseIntArray();
    private final SparseIntArray stopPositions = new SparseIntArray();
    /**
     * Null until setHandler; until then run executes commands inline on the calling thread.
     */
    private volatile MessageHandler handler;
    private volatile PlayDelegateListener delegate;

    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    /** Adds the manager of a player type; it gets the delegate that is already set. */
    public synchronized void addPlayManager(int type, IContentPlayManager manager) {
        // A second manager for the same type replaces the first in the map.
        managers.put(type, manager);
        // Without this, a manager added after setDelegate would never receive the listener.
        if (delegate != null) {
            manager.setDelegate(delegate);
        }
    }

    public synchronized void release() {
        // Each manager is released before the map is cleared; afterwards commands find no manager
        // and are dropped, and manager reads return 0, until managers are added again.
        for (int i = 0; i < managers.size(); i++) {
            managers.valueAt(i).release();
        }
        managers.clear();
    }

    private synchronized IContentPlayManager get(int type) {
        return managers.get(type);
    }

    /**
     * Posts join the end of the handler's queue, so commands from one caller run in call order;
     * when no handler is set, or it has none, the command runs at once on the caller's thread.
     */
    private void run(Runnable command) {
        MessageHandler h = handler;
        if (h != null && h.getHandler() != null) {
            h.getHandler().post(command);
        } else {
            command.run();
        }
    }

    @Override
    public synchronized void setDelegate(PlayDelegateListener delegate) {
        this.delegate = delegate;
        // Holding the lock while looping means a concurrent addPlayManager either runs first and
        // is covered here, or runs after and picks up the new delegate itself.
        for (int i = 0; i < managers.size(); i++) {
            managers.valueAt(i).setDelegate(delegate);
        }
    }

    @Override
    public void play(int type, PlayContent content) {
        IContentPlayManager m = get(type);
        if (m == null) {
            Logger.warn(TAG, "no play manager for type " + type);
            return;
        }
        // Recorded at call time, before the queued play runs, and null content counts as a start
        // from 0; content with continuePos 30000 makes getStartTime return 30000 at once.
        startPositions.put(type, content == null ? 0 : content.continuePos);
        run(() -> m.play(content));
    }

    @Override
    public void prefetch(int type, PlayContent content) {
        IContentPlayManager m = get(type);
        // A manager without Prefetcher, or no manager at all, makes this a silent no-op.
        if (m instanceof Prefetcher) {
            run(() -> ((Prefetcher) m).prefetch(content));
        }
    }

    @Override
    public void cancelPrefetch(int type) {
        IContentPlayManager m = get(type);
        if (m instanceof Prefetcher) {
            run(((Prefetcher) m)::clearPrefetch);
        }
    }

    @Override
    public void pause(int type) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(m::pause);
        }
    }

    @Override
    public void resume(int type) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(m::resume);
        }
    }

    @Override
    public void stop(int type) {
        IContentPlayManager m = get(type);
        if (m != null) {
            // The position is read before the stop is queued, so it reflects playback at the
            // moment of the call, before the manager handles the stop.
            stopPositions.put(type, m.getCurrentPos());
            run(m::stop);
        }
    }

    @Override
    public void seek(int type, int position) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.seek(position));
        }
    }

    @Override
    public int getStatus(int type) {
        // Reads bypass the handler queue, so a status read right after pause may still show the
        // state from before the queued pause has run.
        IContentPlayManager m = get(type);
        return m == null ? 0 : m.getStatus();
    }

    @Override
    public int getCurrentPos(int type) {
        IContentPlayManager m = get(type);
        return m == null ? 0 : m.getCurrentPos();
    }

    @Override
    public int getDuration(int type) {
        IContentPlayManager m = get(type);
        return m == null ? 0 : m.getDuration();
    }

    @Override
    public int getBufferPos(int type) {
        IContentPlayManager m = get(type);
        return m == null ? 0 : m.getBufferPos();
    }

    @Override
    public int getAudioSessionId(int type) {
        IContentPlayManager m = get(type);
        return m == null ? 0 : m.getAudioSessionId();
    }

    /** Where (ms) the last play of this type started. */
    @Override
    public int getStartTime(int type) {
        return startPositions.get(type);
    }

    /** Where (ms) the last play of this type was stopped. */
    @Override
    public int getStopTime(int type) {
        return stopPositions.get(type);
    }

    /** The platform player does not count the data it streams. */
    @Override
    public float getPlayTraffic(int type) {
        return 0;
    }

    @Override
    public ContentPlayInfo getPlayLogInfo(int type) {
        IContentPlayManager m = get(type);
        // Unlike the numeric reads, a missing manager gives null here, so callers must check it.
        return m == null ? null : m.getPlayLogInfo();
    }

    @Override
    public boolean isMute(int type) {
        IContentPlayManager m = get(type);
        return m != null && m.isMute();
    }

    @Override
    public void setMute(int type, boolean mute) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setMute(mute));
        }
    }

    @Override
    public void setAppId(int type, String appId, String version, String sign) {
        // Only logs, without the sign; nothing reaches a manager.
        Logger.info(TAG, "setAppId type:" + type + " appId:" + appId + " version:" + version);
    }

    @Override
    public void setAudioAttributes(int type, AudioAttributes attributes) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setAudioAttributes(attributes));
        }
    }

    /** The play managers have no car effects; the request is only logged. */
    @Override
    public void setCarEffect(int type, int effect) {
        Logger.info(TAG, "setCarEffect type:" + type + " effect:" + effect);
    }

    /** Returns the manager's result, or -1 when this type plays without effects. */
    @Override
    public int setEffect(int type, IEffectBean effect) {
        IContentPlayManager m = get(type);
        // Called directly rather than queued because the caller needs the manager's return value,
        // so it can run ahead of commands still waiting in the queue.
        return m instanceof EffectControl ? ((EffectControl) m).setEffect(effect) : -1;
    }

    @Override
    public void setFFTDataEnable(int type, boolean enable) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setFFTDataEnable(enable));
        }
    }

    @Override
    public void setPauseFailed(int type, boolean failed) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setPauseFailed(failed));
        }
    }

    @Override
    public void setPlayerVolumeRate(int type, float rate) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setPlayerVolumeRate(rate));
        }
    }

    @Override
    public void setRubberBandPitch(int type, int pitch) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setRubberBandPitch(pitch));
        }
    }

    @Override
    public void setSpeed(int type, float speed) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setSpeed(speed));
        }
    }

    @Override
    public void setSpeedAndPitch(int type, float speed, float pitch) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> {
                // Both settings run in one posted command, so no other queued command lands
                // between them; the pitch is rounded, so 2.5 becomes 3 and -2.5 becomes -2.
                m.setSpeed(speed);
                m.setRubberBandPitch(Math.round(pitch));
            });
        }
    }

    @Override
    public void setVocalAccompMixWeight(int type, float vocal, float accompaniment) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(() -> m.setVocalAccompMixWeight(vocal, accompaniment));
        }
    }

    /** Super sound needs its native engine, which the play managers do not drive; only logged. */
    @Override
    public void setSuperSound(int type, int mode, int value) {
        Logger.info(TAG, "setSuperSound type:" + type + " mode:" + mode + " value:" + value);
    }

    @Override
    public void openUltimateSound(int type) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(m::openUltimateSound);
        }
    }

    @Override
    public void closeUltimateSound(int type) {
        IContentPlayManager m = get(type);
        if (m != null) {
            run(m::closeUltimateSound);
        }
    }
}
