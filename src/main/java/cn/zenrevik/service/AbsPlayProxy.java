/*
 * Client-side proxy that forwards playback and audio-effect commands to the remote play service
 * supplied by the subclass through getRemoteInterface. Setters and getters call the remote on the
 * caller's thread. Seek, stop, cancelPrefetch, pause, play, prefetch and resume are instead
 * wrapped as tasks and passed to dispatch, which posts them to the handler thread when one exists.
 * Most remote calls are guarded: on an exception, the subclass's handleError receives a
 * ConnectCallback. For commands, that callback's onConnected repeats the same remote call; for
 * getters it only logs, and the getter returns a default value at once.
 */
package cn.zenrevik.service;

import android.media.AudioAttributes;

import logging.Logger;
import remote.RemotePlayService;
import cn.zenrevik.base.util.AudioUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.BaseServiceConnection.ConnectCallback;
import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.unkeep.service.remote.RemoteServiceConnection;
import audioeffect.AudioEffectConfig;
import event.EventBus;
import event.EventBus.Task;
import message.MessageHandler;
import playcontrol.ActionCallback;
import playmanager.PlayerManager;
import delegate.PlayDelegateHolder;

public abstract class AbsPlayProxy {
    private static final String TAG = "b";
    private long lastPlayTime = 0;
    private int superSoundMode = 0;
    /**
     * Only dispatch reads and updates this, and only when its skip flag is true.
     */
    private long lastRunTime; // 上次执行异步操作的时间
    /**
     * May be null or may hold no Handler; dispatch then falls back to EventBus.run instead of
     * posting to a handler.
     */
    private MessageHandler threadHandler;
    /**
     * Shared singleton of delegates keyed by getDelegateId; setPlayDelegate registers into it and
     * hands the whole holder to the remote service.
     */
    protected PlayDelegateHolder playerHolder;

    // 子类可以继承
    protected AbsPlayProxy(MessageHandler threadHandler) {
        playerHolder = PlayDelegateHolder.getInstance();
        this.threadHandler = threadHandler;
    }

    /**
     * Called on each failed remote call with the throwable and a callback. The throwable is null
     * when play finds no remote interface. The callback's onConnected either repeats the call or,
     * for getters, only logs.
     */
    protected abstract void handleError(Throwable throwable, ConnectCallback callback);

    /**
     * Key under which setPlayDelegate stores the delegate in the shared playerHolder.
     */
    protected abstract int getDelegateId();

    /**
     * Invoked by play when the retry after a failed remote play throws again.
     */
    protected abstract void onPlayFailed();

    /**
     * Invoked by play when no remote interface was found and the retry made from handleError's
     * callback throws.
     */
    protected abstract void onNoRemoteFailed();

    /**
     * Source of the remote service for every call. A null result makes most methods throw a
     * NullPointerException into their catch block and so reach handleError; play instead checks
     * for null explicitly.
     */
    protected abstract RemotePlayService getRemoteInterface();

    /**
     * Unthrottled dispatch used by stop, cancelPrefetch, pause, play, prefetch and resume.
     */
    private boolean asyncRun(Task task) {
        return dispatch(false, task);
    }

    /**
     * Runs the task on the handler thread, or through EventBus.run when no handler is available,
     * and returns true once it is handed off; the result says nothing about whether the remote
     * call succeeded. With skip set, calls are throttled to one per 500 ms. For example, a call
     * accepted at 1000 ms makes a call at 1300 ms return false and be dropped, while a call at
     * 1600 ms runs and becomes the new reference time.
     */
    private boolean dispatch(boolean skip, Task task) {
        if (skip) {
            long now = System.currentTimeMillis();
            if (now - lastRunTime < 500) {
                return false;
            }
            // Only accepted calls move the window, so rejected calls do not extend it.
            lastRunTime = now;
        }
        if (this.threadHandler != null && this.threadHandler.getHandler() != null) {
            EventBus.getInstance().runOn(this.threadHandler.getHandler(), task);
        } else {
            // Logs which of the two is missing before taking the fallback path.
            Logger.debug(TAG, StringUtils.format(" asyncRun threadHandler:%s handler:%s ", threadHandler, threadHandler == null ? null : threadHandler.getHandler()));
            EventBus.getInstance().run(task);
        }
        return true;
    }


    /* ================================= 调用远端场景 Start ======================================== */
    public boolean seek(final int position) {
        Logger.info(TAG, "seek:" + position);
        // Passes skip as false, so, as with asyncRun, every seek is queued without throttling.
        return dispatch(false, new Task() {
            @Override
            public void call() {
                try {
                    Logger.info(AbsPlayProxy.TAG, "before seek:" + position);
                    getRemoteInterface().seek(position);
                } catch (Exception e) {
                    Logger.warn(AbsPlayProxy.TAG, "seek error " + e.getMessage());
                    // The retry in onConnected repeats seek with the same position. A second
                    // failure is only logged and is not passed to handleError again; every
                    // retrying method below follows this pattern.
                    handleError(e, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                getRemoteInterface().seek(position);
                                Logger.warn(AbsPlayProxy.TAG, "retry seek success");
                            } catch (Exception e) {
                                Logger.warn(AbsPlayProxy.TAG, "retry seek error " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    public void setAppId(final String appId, final String version, final String appSign) {
        // Runs on the caller's thread and catches Throwable rather than Exception, so errors as
        // well as exceptions lead to handleError and a retry.
        try {
            getRemoteInterface().setAppId(appId, version, appSign);
        } catch (Throwable e) {
            Logger.warn(TAG, "setAppId error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setAppId(appId, version, appSign);
                        Logger.warn(TAG, "retry setAppId success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setAppId error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setAudioAttributes(final AudioAttributes attributes) {
        // Applied locally through AudioUtils before the remote call, so the local setting is
        // updated even when the remote call fails.
        AudioUtils.setAudioAttributes(attributes);
        try {
            getRemoteInterface().setAudioAttributes(attributes);
        } catch (Throwable e) {
            Logger.warn(TAG, "setAudioAttributes error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setAudioAttributes(attributes);
                        Logger.warn(TAG, "retry setAudioAttributes success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setAudioAttributes error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setCarEffect(final int effect) {
        // Also called by play just before each remote play; a failure here retries on its own and
        // does not stop play from continuing.
        try {
            getRemoteInterface().setCarEffect(effect);
        } catch (Exception e) {
            Logger.warn(TAG, "setCarEffect error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setCarEffect(effect);
                        Logger.warn(TAG, "retry setCarEffect success ");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setCarEffect error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setPlayDelegate(PlayDelegate delegate) {
        // The delegate is registered locally before the remote call, so it stays in playerHolder
        // even if passing the holder to the service fails.
        playerHolder.setDelegate(getDelegateId(), delegate);
        try {
            Logger.info(TAG, "AbsPlayProxy setDelegate delegate:" + delegate + ",imp:" + playerHolder);
            // Goes through the RemoteServiceConnection singleton rather than getRemoteInterface.
            // Failures are only logged at debug level, with no handleError call and no retry.
            RemoteServiceConnection.getInstance().getService().setDelegate(playerHolder);
        } catch (Exception e) {
            Logger.debug(TAG, "AbsPlayProxy setDelegate e:" + e.getMessage());
        }
    }

    public int setEffect(final IEffectBean effect) {
        try {
            // Returns the remote result directly. When the call throws, -99 is returned at once
            // and the result of the later retry is discarded.
            return getRemoteInterface().setEffect(effect);
        } catch (Exception e) {
            Logger.warn(TAG, "setEffect error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setEffect(effect);
                        Logger.warn(TAG, "retry setEffect success ");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setEffect error" + e.getMessage());
                    }
                }
            });
        }
        // Reached only through the catch path.
        return -99;
    }

    public void setFFTDataEnable(final boolean enable) {
        try {
            getRemoteInterface().setFFTDataEnable(enable);
        } catch (Exception e) {
            Logger.warn(TAG, "setFFTDataEnable error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setFFTDataEnable(enable);
                        Logger.warn(TAG, "retry setFFTDataEnable success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setFFTDataEnable error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setMute(final boolean mute) {
        try {
            getRemoteInterface().setMute(mute);
        } catch (Exception e) {
            Logger.warn(TAG, "setMute error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setMute(mute);
                        Logger.warn(TAG, "retry setMute success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setMute error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setPauseFailed(final boolean failed) {
        try {
            getRemoteInterface().setPauseFailed(failed);
        } catch (Throwable e) {
            Logger.warn(TAG, "getStartTime error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setPauseFailed(failed);
                        Logger.warn(TAG, "retry setPauseFailed success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setPauseFailed error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setPlayerVolumeRate(final float rate) {
        try {
            // Catches Throwable, like setAppId, setAudioAttributes and setPauseFailed, so errors
            // also trigger the retry path.
            getRemoteInterface().setPlayerVolumeRate(rate);
        } catch (Throwable e) {
            Logger.warn(TAG, "setPlayerVolumeRate error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setPlayerVolumeRate(rate);
                        Logger.warn(TAG, "retry setPlayerVolumeRate success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setPlayerVolumeRate error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setRubberBandPitch(final int pitch) {
        try {
            getRemoteInterface().setRubberBandPitch(pitch);
        } catch (Exception e) {
            Logger.warn(TAG, "setRubberBandPitch error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setRubberBandPitch(pitch);
                        Logger.warn(TAG, "retry setRubberBandPitch success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setRubberBandPitch error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setSpeed(final float speed) {
        try {
            getRemoteInterface().setSpeed(speed);
        } catch (Exception e) {
            Logger.warn(TAG, "setSpeed error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setSpeed(speed);
                        Logger.warn(TAG, "retry setSpeed success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setSpeed error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setSuperSound(final int mode, final int value) {
        // Recorded before the remote call, so the field holds the requested mode even when the
        // call fails.
        superSoundMode = mode;
        try {
            getRemoteInterface().setSuperSound(mode, value);
        } catch (Exception e) {
            Logger.warn(TAG, "setSuperSound error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setSuperSound(mode, value);
                        Logger.warn(TAG, "retry setSuperSound success ");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setSuperSound error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setSpeedAndPitch(final float speed, final float pitch) {
        try {
            // Speed and pitch travel in one remote call, so a retry resends both together.
            getRemoteInterface().setSpeedAndPitch(speed, pitch);
        } catch (Exception e) {
            Logger.warn(TAG, "setSpeed setRubberBandPitch " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setSpeedAndPitch(speed, pitch);
                        Logger.warn(TAG, "retry setRubberBandPitch success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setRubberBandPitch error " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setVocalAccompMixWeight(final float vocal, final float accompaniment) {
        try {
            getRemoteInterface().setVocalAccompMixWeight(vocal, accompaniment);
        } catch (Exception e) {
            Logger.warn(TAG, "setVocalAccompMixWeight error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().setVocalAccompMixWeight(vocal, accompaniment);
                        Logger.warn(TAG, "retry setVocalAccompMixWeight success");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry setVocalAccompMixWeight error " + e.getMessage());
                    }
                }
            });
        }
    }

    public boolean stop() {
        Logger.info(TAG, "playProcess -> proxy stop");
        // The returned boolean reports only whether the task was handed off, not whether the
        // remote stop succeeded.
        return asyncRun(new Task() {
            @Override
            public void call() {
                try {
                    getRemoteInterface().stop();
                } catch (Exception e) {
                    Logger.warn(TAG, "playProcess ->  proxy stop error " + e.getMessage());
                    handleError(e, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                getRemoteInterface().stop();
                                Logger.warn(TAG, "retry stop success");
                            } catch (Exception e) {
                                Logger.warn(TAG, "retry stop error " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    public void cancelPrefetch() {
        Logger.info(TAG, "playProcess -> cancelPrefetch ->asyncRun");
        // The dispatch result is ignored, so callers cannot tell whether the task was queued.
        asyncRun(new Task() {
            @Override
            public void call() {
                try {
                    getRemoteInterface().cancelPrefetch();
                } catch (Exception e) {
                    Logger.warn(TAG, "cancelPrefetch error " + e.getMessage());
                    handleError(e, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                getRemoteInterface().cancelPrefetch();
                                Logger.warn(TAG, "retry cancelPrefetch success");
                            } catch (Exception e) {
                                Logger.warn(TAG, "retry cancelPrefetch error " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    public void closeUltimateSound() {
        try {
            getRemoteInterface().closeUltimateSound();
        } catch (Exception e) {
            Logger.warn(TAG, "closeUltimateSound error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().closeUltimateSound();
                        Logger.warn(TAG, "retry closeUltimateSound success ");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry closeUltimateSound error " + e.getMessage());
                    }
                }
            });
        }
    }
    /* ================================= 调用远端场景 End  ====================================================== */

    /* ================================= 调用远端场景并继续读取 Start ================================================== */
    public int getAudioSessionId() {
        try {
            // On failure, -1 is returned. The callback only logs, so getting a real id after
            // reconnection needs a new call.
            return getRemoteInterface().getAudioSessionId();
        } catch (Exception e) {
            Logger.warn(TAG, "getAudioSessionId error " + e.getMessage() + " e: " + e);
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getAudioSessionId success");
                }
            });
        }
        return -1;
    }

    public int getBufferPos() {
        // 0 is both a valid position and the failure value, so callers cannot tell the two apart.
        int bufferPos = 0;
        try {
            bufferPos = getRemoteInterface().getBufferPos();
        } catch (Exception e) {
            Logger.warn(TAG, "getBufferPos error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getBufferPos success");
                }
            });
        }
        return bufferPos;
    }


    public int getCurrentPos() {
        int pos = 0;
        try {
            pos = getRemoteInterface().getCurrentPos();
        } catch (Exception e) {
            Logger.warn(TAG, "getCurrentPos error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getCurrentPos success");
                }
            });
        }
        return pos;
    }

    public PlayDelegate.Status getDelegateStatus() {
        // STOP is only an initial value: the remote status replaces it, or INIT does when reading
        // fails.
        PlayDelegate.Status status = PlayDelegate.Status.STOP;
        try {
            // The remote returns an ordinal, so 2 maps to the third constant of
            // PlayDelegate.Status. A value outside the enum range throws
            // ArrayIndexOutOfBoundsException, which is caught like a remote failure and yields
            // INIT.
            status = PlayDelegate.Status.values()[getRemoteInterface().getStatus()];
        } catch (Exception e) {
            Logger.warn(TAG, "getDelegateStatus error " + e.getMessage());
            // INIT rather than STOP signals that the status could not be read.
            status = PlayDelegate.Status.INIT;
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getDelegateStatus success");
                }
            });
        }
        return status;
    }

    public int getDuration() {
        int duration = 0;
        try {
            duration = getRemoteInterface().getDuration();
        } catch (Exception e) {
            Logger.warn(TAG, "getDuration error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getDuration success");
                }
            });
        }
        return duration;
    }

    public ContentPlayInfo getPlayLogInfo() {
        // null is returned when the remote call fails.
        ContentPlayInfo info = null;
        try {
            info = getRemoteInterface().getPlayLogInfo();
        } catch (Exception e) {
            Logger.warn(TAG, "getPlayLogInfo error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getPlayLogInfo success");
                }
            });
        }
        return info;
    }

    public float getPlayTraffic() {
        // Unlike the other getters, this one has no try block. A null interface returns 0, but an
        // exception from the remote call propagates to the caller and does not reach handleError.
        RemotePlayService remoteInterface = getRemoteInterface();
        if (remoteInterface == null) {
            Logger.warn(TAG, "[getPlayTraffic] remoteInterface is null");
            return 0;
        } else {
            return remoteInterface.getPlayTraffic();
        }
    }

    public int getStartTime() {
        int time = 0;
        try {
            time = getRemoteInterface().getStartTime();
        } catch (Exception e) {
            Logger.warn(TAG, "getStartTime error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getStartTime success ");
                }
            });
        }
        return time;
    }

    public int getStatusCode() {
        // Gives INIT's ordinal when the status cannot be read, because getDelegateStatus falls
        // back to INIT.
        return getDelegateStatus().ordinal();
    }

    public int getStopTime() {
        int time = 0;
        try {
            time = getRemoteInterface().getStopTime();
        } catch (Exception e) {
            Logger.warn(TAG, "getStopTime error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "retry getStopTime success ");
                }
            });
        }
        return time;
    }

    public boolean isMute() {
        try {
            return getRemoteInterface().isMute();
        } catch (Exception e) {
            Logger.warn(TAG, "isMute error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.warn(TAG, "isMute setMute success");
                }
            });
        }
        // Also returned when the remote call fails, so the result cannot be told apart from "not
        // muted".
        return false;
    }

    public void openUltimateSound() {
        try {
            getRemoteInterface().openUltimateSound();
        } catch (Exception e) {
            Logger.warn(TAG, "openUltimateSound error " + e.getMessage());
            handleError(e, new ConnectCallback() {
                @Override
                public void onConnected() {
                    try {
                        getRemoteInterface().openUltimateSound();
                        Logger.warn(TAG, "retry openUltimateSound success ");
                    } catch (Exception e) {
                        Logger.warn(TAG, "retry openUltimateSound error " + e.getMessage());
                    }
                }
            });
        }
    }

    /* ================================= 调用远端场景并继续读取 END ================================================== */

    /* ================================= 异步调用远端场景 Start ================================================== */
    public boolean pause() {
        Logger.info(TAG, "pause");
        // Runs asynchronously through asyncRun; the returned value only confirms the handoff.
        return asyncRun(new Task() {
            @Override
            public void call() {
                try {
                    Logger.info(TAG, "pause 2");
                    getRemoteInterface().pause();
                } catch (Exception e) {
                    Logger.warn(TAG, "pause error " + e.getMessage());
                    handleError(e, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                getRemoteInterface().pause();
                                Logger.warn(TAG, "retry pause success");
                            } catch (Exception e) {
                                Logger.warn(TAG, "retry pause error " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean play(final PlayContent content) {
        Logger.info(TAG, "playProcess -> play ->asyncRun");
        return asyncRun(new Task() {
            @Override
            public void call() {
                // Checked before the call, so a missing interface goes to handleError with a null
                // throwable instead of failing with a NullPointerException.
                if (getRemoteInterface() != null) {
                    try {
                        // The car effect id from PlayerManager, or 0 when none is configured, is
                        // pushed before every play. setCarEffect handles its own failure, so the
                        // play call still goes ahead.
                        AudioEffectConfig carEffectBean = PlayerManager.getInstance().getCarEffect();
                        if (carEffectBean != null) {
                            setCarEffect(carEffectBean.getId());
                        } else {
                            setCarEffect(0);
                        }
                        Logger.info(TAG, "playProcess -> play -> getRemoteInterface  play");
                        getRemoteInterface().play(content);
                    } catch (Exception e) {
                        Logger.debug(TAG, "playProcess -> play -> e:" + e.getMessage());
                        handleError(e, new ConnectCallback() {
                            public void onConnected() {
                                try {
                                    getRemoteInterface().play(content);
                                    Logger.warn(TAG, "retry play success");
                                } catch (Exception e2) {
                                    // Only this second failure is reported through onPlayFailed; a
                                    // failed first attempt followed by a working retry is not
                                    // reported.
                                    onPlayFailed();
                                    Logger.warn(TAG, "retry prefetch error " + e2.getMessage());
                                }
                            }
                        });

                    }
                } else {
                    // No exception occurred here, so the throwable is null. The retry in
                    // onConnected fetches the interface again.
                    handleError(null, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                getRemoteInterface().play(content);
                                Logger.warn(TAG, "retry play success");
                            } catch (Exception e) {
                                // Reported separately from onPlayFailed, so subclasses can tell a
                                // missing remote from a failed play.
                                onNoRemoteFailed();
                                Logger.warn(TAG, "retry prefetch error " + e.getMessage());
                            }
                        }
                    });
                    Logger.debug(TAG, "playProcess -> play ->getRemoteInterface = null ");

                }
            }
        });

    }

    public void prefetch(final PlayContent content) {
        Logger.info(TAG, "playProcess -> prefetch ->asyncRun");
        asyncRun(new Task() {
            @Override
            public void call() {
                try {
                    // Unlike play, there is no null check, so a missing interface reaches
                    // handleError through the caught NullPointerException.
                    getRemoteInterface().prefetch(content);
                } catch (Exception e) {
                    Logger.warn(TAG, "prefetch error " + e.getMessage());
                    handleError(e, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                getRemoteInterface().prefetch(content);
                                Logger.warn(TAG, "retry prefetch success");
                            } catch (Exception e) {
                                Logger.warn(TAG, "retry prefetch error " + e.getMessage());
                            }
                        }

                    });
                }
            }
        });

    }

    public boolean resume(final ActionCallback callback) {
        Logger.info(TAG, "resume");
        return asyncRun(new Task() {
            @Override
            public void call() {
                try {
                    getRemoteInterface().resume();
                } catch (Exception e) {
                    Logger.warn(TAG, "resume error " + e.getMessage());
                    handleError(e, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                // The status is read again before retrying. Resume is repeated
                                // only in PAUSE; any other status, including INIT when the read
                                // itself fails, passes control to the caller's callback instead.
                                PlayDelegate.Status status = getDelegateStatus();
                                Logger.warn(TAG, "retry resume success Status = " + status);
                                if (status == PlayDelegate.Status.PAUSE) {
                                    getRemoteInterface().resume();
                                } else if (callback != null) {
                                    callback.invoke();
                                }
                            } catch (Exception e) {
                                Logger.warn(TAG, "retry resume error " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }
    /* ================================= 异步调用远端场景 END ==================================================== */
}
