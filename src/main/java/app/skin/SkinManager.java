/*
 * Tracks the selected skin pack and the day/night ("deep mode") state, and publishes changes over
 * the EventBus. init builds the skin list (a built-in default pack of type 1 plus packs parsed
 * from each assets/skin/<folder>/skin.conf), restores the saved skin and, for the default skin,
 * picks night mode from the saved mode: -1 follows the clock, 2 follows the system setting, and
 * any other value forces night only when it is 1. Choosing a non-default skin copies its archive,
 * config and thumbnails from assets to a local directory on a worker thread, then loads it through
 * SkinResources. Color, dimension and drawable lookups are handed to SkinResources, so they
 * reflect the archive installed last. init must run first because it sets the context and the skin
 * list.
 */
package app.skin;

import logging.DebugLog;
import logging.Logger;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.WidgetUpdater;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.util.PreferenceUtil;
import cn.zenrevik.mod.skin.SkinPack;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.music.placeholder.SentinelHolder;
import app.player.BufferingListener;
import app.player.RecordListener;
import app.player.ToggleListener;
import app.delegate.ModuleFacade;
import app.listener.BaseListener;
import event.EventBus;
import event.EventKeys;
import prefs.PreferenceStore;

public class SkinManager {
    /**
     * Saved mode: -1 is clock-driven, 2 follows the system, and other values are fixed (night only
     * for 1). It is static so the buffering listener can read it.
     */
    public static int skinModeType = -1;
    private static SkinManager instance = new SkinManager();
    private SkinPack defaultSkin;
    private SkinPack currentSkin;
    private List<SkinPack> skinList;
    private String currentSkinPath = null;
    private Context context = null;
    private SkinResources resourcesHelper = new SkinResources();
    private boolean nightMode = false;
    private boolean initialized = false;
    /**
     * On each buffering-end event in clock mode this re-checks the hour, so night mode flips at 6
     * and 18 without a timer. It is attached in init and detached in unregisterListener.
     */
    private BaseListener themeListener = new BufferingListener() {
        @Override
        public void onBufferingEnd() {
            if (skinModeType == -1) {
                SkinManager.getInstance().autoSwitchDeepMode();
            }
        }
    };

    private SkinManager() {
    }

    /**
     * Non-default skins install asynchronously: the copy and resource load run on the thread pool,
     * and the result is dropped if another skin was selected meanwhile, so a slow install cannot
     * override a newer choice. The default skin (null path) resets SkinResources at once. Both
     * routes end in an async SKIN_CHANGED notification that calls onRecordFinished.
     */
    private void applySkinChange() {
        currentSkinPath = getSkinPath(currentSkin);
        if (!TextUtils.isEmpty(currentSkinPath)) {
            // Local copies pin the skin and path for the job, since the fields may change before
            // it runs.
            final SkinPack skin = currentSkin;
            final String skinPath = currentSkinPath;
            KwThreadPool.runJob(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
                @Override
                public void run() {
                    // force=true always recopies from assets. A failed copy or a newer selection
                    // ends the job without any notification.
                    if (!SkinManager.this.installSkin(skin, true) || SkinManager.this.currentSkin != skin) {
                        return;
                    }
                    SkinManager.this.resourcesHelper.installSkin(SkinManager.this.context, skinPath);
                    EventBus.getInstance().asyncNotify(SentinelHolder.SKIN_CHANGED, new EventBus.EventCallback<RecordListener>() {
                        @Override
                        public void call() {
                            ob.onRecordFinished();
                        }
                    });
                }
            });
        }else {
            resourcesHelper.useDefaultSkin();
            EventBus.getInstance().asyncNotify(SentinelHolder.SKIN_CHANGED, new EventBus.EventCallback<RecordListener>() {
                @Override
                public void call() {
                    ob.onRecordFinished();
                }
            });
        }
    }


    /**
     * Copies the archive file and skin.conf from assets/skin/<path>/ into the local skin
     * directory, then replaces the local thumbnail folder with the asset copies. It stops at the
     * first failed write and returns false; any exception, such as a missing asset, is logged and
     * also gives false. If the asset thumbnail folder is empty or absent, the existing local
     * thumbnails are kept.
     */
    private boolean copySkinFromAssets(SkinPack skinPack) {
        boolean copyed;
        String skinPathName = skinPack.getSkinPath();
        String skinDirPath = PathUtil.getDir(13) + skinPathName + "/";
        String skinFileName = skinPack.getSkinFile();
        File destSkinImgFile = new File(skinDirPath, skinFileName);
        File destSkinCfgFile = new File(skinDirPath, "skin.conf");
        String thumbnailDirName = skinPack.getThumbnailDir();
        String skinPackPath = skinDirPath + thumbnailDirName;
        File skinPackDir = new File(skinPackPath);
        File skinDir = new File(skinDirPath);
        if (!skinDir.exists()) {
            skinDir.mkdir();
        }
        try {
            String skinZipName = "skin/" + skinPathName + "/";
            AssetManager assets = context.getAssets();
            InputStream open = assets.open(skinZipName + skinFileName);
            copyed = FileUtils.writeStream(destSkinImgFile, open, true);
            if (copyed) {
                open = context.getAssets().open(skinZipName + "skin.conf");
                copyed = FileUtils.writeStream(destSkinCfgFile, open, true);
            }
            AssetManager assets1 = null;
            if (copyed) {
                assets1 = context.getAssets();
                String thumbnailAssetDir = skinZipName + skinPack.getThumbnailDir();
                String[] thumbnailFiles = assets1.list(thumbnailAssetDir);
                if (thumbnailFiles != null && thumbnailFiles.length > 0) {
                    // The old thumbnail folder is removed first so files left by an earlier pack
                    // do not remain beside the new ones.
                    FileUtils.deleteDir(skinPackPath);
                    skinPackDir.mkdir();
                    for (String s : thumbnailFiles) {
                        open = context.getAssets().open(thumbnailAssetDir + "/" + s);
                        copyed = FileUtils.writeStream(new File(skinPackPath + "/" + s), open, true);
                        if (!copyed) {
                            return copyed;
                        }
                    }
                }
            }
        } catch (Exception exc) {
            Logger.error("SkinMgr", " m:coye2SD ", exc);
            copyed = false;
        }
        return copyed;
    }

    public static SkinManager getInstance() {
        return instance;
    }


    /**
     * Reads the whole stream into memory in 512-byte chunks, decodes it with the platform default
     * charset and hands the text to SkinPackParser. It returns null on a read or parse failure and
     * closes the stream in finally.
     */
    private SkinPack parseSkinPack(InputStream inputStream) {
        SkinPack skinPack = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            skinPack = SkinPackParser.parse(byteArrayOutputStream.toString());
        } catch (Exception exception) {
            Logger.error("SkinMgr", " m:getSkinPack ", exception);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException iOException) {
                }
            }
        }
        return skinPack;
    }

    /**
     * Type 1 is the built-in default skin, which has no archive and yields null. For other packs
     * the path is built from currentSkin's skinPath and skinFile under the skin directory.
     */
    private String getSkinPath(SkinPack skinPack) {
        if (skinPack != null && skinPack.getType() != 1) {
            return PathUtil.getDir(13) + currentSkin.getSkinPath() + "/" + currentSkin.getSkinFile();
        }
        return null;
    }

    private void prepareSystemSkins(Context context) {
    }

    /**
     * Lists the folders under assets/skin and adds each one whose skin.conf parses, after the
     * default entry. Folders without a readable or valid skin.conf are skipped, and a listing
     * failure adds nothing.
     */
    private void loadSystemSkins(Context context) {
        String[] skinFolders = null;
        try {
            skinFolders = context.getResources().getAssets().list("skin");
        } catch (Exception e) {
        }
        if (skinFolders != null && skinFolders.length > 0) {
            List<SkinPack> foundSkins = new ArrayList<>();
            for (String skinFolder : skinFolders) {
                SkinPack skinPack;
                DebugLog.debug("SkinMgr", "path: " + skinFolder);
                try {
                    skinPack = parseSkinPack(context.getAssets().open("skin/" + skinFolder + "/skin.conf"));
                } catch (Exception e) {
                    Logger.error("SkinMgr", " m:initSystemSkin 1 ", e);
                    skinPack = null;
                }
                if (skinPack != null) {
                    try {
                        foundSkins.add(skinPack);
                    } catch (Exception e) {
                        Logger.debug("SkinMgr", " m:initSystemSkin 2 " + e.getMessage());
                    }
                }
            }
            skinList.addAll(foundSkins);
        }
    }

    public static boolean isSystemNightMode() {
        return ModuleFacade.impl.getSkinSettings().isSystemNightMode();
    }

    /**
     * Acts only when the saved mode is 2: it re-reads the preference and applies the system night
     * state only if it differs from the current one, which avoids a redundant SKIN_CHANGED event.
     */
    public void updateByConfigChange() {
        boolean systemNightMode = isSystemNightMode();
        Logger.info("SkinMgr", " m:updateByConfigChange isSystemNightMode:" + systemNightMode);
        skinModeType = PreferenceStore.getInt("appconfig", "key_skin_deep_mode", -1);
        Logger.info("SkinMgr", "skinModeType:" + skinModeType);
        if (skinModeType != 2) {
            return;
        }
        if (nightMode != systemNightMode) {
            applyDeepMode(systemNightMode, 2);
        }
    }


    /**
     * 用于皮肤替换和默认皮肤的设置
     */
    public boolean setCurrentSkin(SkinPack skinPack) {
        // Reselecting an equal pack does nothing. The default skin is stored under a fixed marker
        // string that init recognises; other packs store their skinPath, which init matches
        // against the skin list. The method returns false on every path.
        if (currentSkin == null || !currentSkin.equals(skinPack)) {
            currentSkin = skinPack;
            if (currentSkin.getType() == 1) {
                PreferenceStore.putString("skin", "key_skin_path", "DEFULAT_SKIN_PATH", false);
            } else {
                PreferenceStore.putString("skin", "key_skin_path", currentSkin.getSkinPath(), false);
            }
            applySkinChange();
        }
        return false;
    }

    /**
     * Clock mode only. When the computed night state differs, applyDeepMode is queued through
     * asyncRun, and AUTO_DEEP_MODE listeners are told the new value synchronously.
     */
    public void autoSwitchDeepMode() {
        if (skinModeType == -1) {
            // Night is before 6 or from 18 on, so 17 gives day and 18 gives night.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            boolean night = true;
            Logger.log("SkinMgr", StringUtils.format(" autoSwitchDeepMode Hour:%s", hour));
            if (hour >= 6 && hour < 18) {
                night = false;
            }
            if (nightMode != night) {
                final boolean newNightMode = night;
                EventBus.getInstance().asyncRun(new EventBus.Task() {
                    @Override
                    public void call() {
                        SkinManager.this.applyDeepMode(newNightMode, -1);
                    }
                });
                EventBus.getInstance().syncNotify(EventKeys.AUTO_DEEP_MODE, new EventBus.EventCallback<ToggleListener>() {
                    @Override
                    public void call() {
                        ob.onToggled(newNightMode);
                    }
                });
            }
        }
    }

    /**
     * Once, on builds whose versionCode is above 4000, the target skin directory is wiped and a
     * flag is stored so later calls skip this. The flag is set only when the deletion succeeds, so
     * a failed delete is retried next time. Assets are then copied when forced or when needsUpdate
     * reports a stale copy. Returning true without copying means the local copy is current.
     */
    public boolean installSkin(SkinPack skinPack, boolean force) {
        String targetSkinPath = skinPack.getSkinPath();
        String targetSkinDir = PathUtil.getDir(13) + targetSkinPath + "/";
        DebugLog.debug("SkinMgr", "skinPathName: " + targetSkinPath);
        if (DeviceInfo.versionCode > 4000 && !PreferenceStore.getBoolean("", "skin_dirs_deleted_v4100", false) && FileUtils.deleteDir(targetSkinDir)) {
            PreferenceStore.putBoolean("", "skin_dirs_deleted_v4100", true, false);
        }
        if (force || needsUpdate(skinPack)) {
            return copySkinFromAssets(skinPack);
        }
        return true;
    }

    /**
     * 从SkinResources类里获取color颜色
     */
    public int getColor(int colorId) {
        return resourcesHelper.getColor(colorId);
    }

    public SkinPack getCurrentSkin() {
        return currentSkin;
    }

    public int getDimenPixelOffset(int dimenId) {
        return resourcesHelper.getDimenPixelOffset(dimenId);
    }

    public Drawable getDrawable(int drawableId) {
        return resourcesHelper.getDrawable(drawableId);
    }

    public int getNightModeValue(boolean night) {
        return ModuleFacade.impl.getSkinSettings().getNightModeValue(night);
    }

    public Resources getResources() {
        return resourcesHelper.getResources();
    }

    /**
     * The default pack always sits at index 0, ahead of the asset skins. If the saved path matches
     * no pack, currentSkin stays null, no skin change is applied and the deep-mode block below is
     * skipped.
     */
    public void init(Context context) {
        this.context = context;
        defaultSkin = new SkinPack();
        defaultSkin.setType(1);
        defaultSkin.setSkinName("默认皮肤");
        skinList = new ArrayList<>();
        skinList.add(0, defaultSkin);
        loadSystemSkins(context);
        prepareSystemSkins(context);
        initialized = true;
        String skinName = ModuleFacade.impl.getSkinSettings().getSkinPath();
        if ("DEFULAT_SKIN_PATH".equals(skinName) || TextUtils.isEmpty(skinName)) {
            setCurrentSkin(defaultSkin);
        } else {
            Iterator<SkinPack> skinIterator = skinList.iterator();
            while (true) {
                if (!skinIterator.hasNext()) {
                    break;
                }
                SkinPack next = skinIterator.next();
                if (skinName.equals(next.getSkinPath())) {
                    setCurrentSkin(next);
                    break;
                }
            }
        }
        if (currentSkin == defaultSkin) {
            // Deep mode applies only to the default skin. When no mode is saved, the fallback
            // comes from PreferenceUtil's day/night setting.
            skinModeType = PreferenceStore.getInt("appconfig", "key_skin_deep_mode", PreferenceUtil.INSTANCE.getDayNightSetting());
            if (skinModeType == -1) {
                // In clock mode the first run (ver 0) switches once to follow-system mode 2 and
                // records ver 1. Example: with ver 0 and a dark system setting, night is on and
                // the saved mode becomes 2, so later launches take the skinModeType == 2 branch.
                // Later runs in clock mode use the same 6–18 day window and register the widget
                // updater.
                int ver = PreferenceStore.getInt("appconfig", "key_setting_skin_ver", 0);
                if (ver == 0) {
                    applyDeepMode(isSystemNightMode(), 2);
                    PreferenceStore.putInt("appconfig", "key_setting_skin_ver", 1, false);
                    Logger.log("SkinMgr", "updateVer1");
                } else {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    boolean nightMode = true;
                    if (hour >= 6 && hour < 18) {
                        nightMode = false;
                    }
                    applyDeepMode(nightMode, -1);
                    WidgetUpdater.register(KwApp.getInstance());
                }
            } else if (skinModeType == 2) {
                applyDeepMode(isSystemNightMode(), 2);
            } else {
                applyDeepMode(skinModeType == 1, skinModeType);
            }
        }
        // Lets clock mode flip when the hour crosses a boundary; unregisterListener removes it
        // again.
        EventBus.getInstance().attach(SentinelHolder.BUFFERING, themeListener);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Returns true when the local archive cannot be read as a package, when the local thumbnail
     * folder is missing or empty, or when the local skin.conf is missing, cannot be parsed, or has
     * a different versionCode from the asset pack. A version difference in either direction
     * triggers a recopy.
     */
    public boolean needsUpdate(SkinPack skinPack) {
        String skinPathName = skinPack.getSkinPath();
        String skinFolderPath = PathUtil.getDir(13) + skinPathName + "/";
        String coverFileName = skinPack.getSkinFile();
        File destSkinImgFile = new File(skinFolderPath, coverFileName);
        File destSkinCfgFile = new File(skinFolderPath, "skin.conf");
        String skinDirName = skinPack.getThumbnailDir();
        String skinDirPath = skinFolderPath + skinDirName;
        File skinDir = new File(skinDirPath);
        if (SkinResources.isSkinArchiveInvalid(context, destSkinImgFile.getAbsolutePath())) {
            DebugLog.error("SkinMgr", "皮肤包无效，需要更新");
            return true;
        }
        SkinPack loadedSkinPack = null;
        try {
            loadedSkinPack = parseSkinPack(new FileInputStream(destSkinCfgFile));
        } catch (Exception e) {
        }
        if (skinDir.exists() && FileUtils.getDirSize(skinDirPath, false) > 0) {
            if (loadedSkinPack == null || loadedSkinPack.getVersionCode() != skinPack.getVersionCode()) {
                DebugLog.error("SkinMgr", "版本不一致，需要更新");
                return true;
            }
            return false;
        }
        DebugLog.error("SkinMgr", "缩略图异常，需要更新");
        return true;
    }

    public void unregisterListener() {
        WidgetUpdater.unregister(KwApp.getInstance());
        EventBus.getInstance().detach(SentinelHolder.BUFFERING, themeListener);
    }

    /**
     * Maps a mode to a night flag: -1 by the hour (5 gives night, 12 gives day), 2 by the system
     * setting, 1 forced night, and any other value forced day. applyDeepMode then saves the mode.
     */
    public void setDeepMode(int skinMode) {
        boolean clockNight = true;
        boolean forcedNight = false;
        if (skinMode == -1) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 6 && hour < 18) {
                clockNight = false;
            }
            applyDeepMode(clockNight, -1);
        } else if (skinMode == 2) {
            applyDeepMode(isSystemNightMode(), 2);
        } else {
            if (skinMode == 1) {
                forcedNight = true;
            }
            applyDeepMode(forcedNight, skinMode);
        }
    }

    /**
     * Ignored unless the default skin is active. Otherwise it updates the flag and the global
     * DeviceInfo.nightMode (1 or 0), saves the mode and notifies SKIN_CHANGED listeners. The
     * callback reads the nightMode field when it runs, so listeners see the value current at
     * delivery, not at the call.
     */
    public void applyDeepMode(boolean night, int skinMode) {
        if (currentSkin != defaultSkin) {
            return;
        }
        nightMode = night;
        DeviceInfo.nightMode = night ? 1 : 0;
        PreferenceStore.putInt("appconfig", "key_skin_deep_mode", skinMode, true);
        skinModeType = skinMode;
        EventBus.getInstance().asyncNotify(SentinelHolder.SKIN_CHANGED, new EventBus.EventCallback<RecordListener>() {
            @Override
            public void call() {
                ob.onRecordToggled(nightMode);
            }
        });
    }
}
