/*
 * Builds the QualityItem rows for a sound-quality picker from the player's current quality and
 * sound-effect state, and forwards enabling or disabling ultimate sound to the sound-effect
 * manager. buildQualityItems returns four standard tiers, with HIRES and LOSSLESS swapped when
 * losslessFirst is true. getOtherQualityItems returns special rows, several of them only when the
 * device or modules report support. A row is selected when the current quality equals its
 * MusicQuality ordinal, and the spatial-lab flags override that on most rows.
 */
package app.activity;

import account.PlayerManager;

import app.adapter.QualityItem;

import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DolbyHelper;
import cn.zenrevik.base.util.QualityUtils;

import app.delegate.ModuleFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 音质选项
 */
public final class QualityOptions{
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final QualityOptions INSTANCE = new QualityOptions();

    private QualityOptions() {
    }

    /**
     * Uses the default losslessFirst = false, so HIRES is listed before LOSSLESS.
     */
    public final List<QualityItem> getQualityItems() {
        return buildQualityItems$default(this, false, 1, null);
    }

    /**
     * Rows in order: DB when the helper reports support, ZPLY when
     * ModuleFacade.impl.supportsZply() is true, ZPGA501 always, and a row with quality 10000 when
     * DeviceUtils.hasFeature(8) is true. While the spatial lab is on, ZPLY and ZPGA501 are
     * unselected and the 10000 row is selected. The DB row checks only the current quality.
     */
    public final List<QualityItem> getOtherQualityItems() {
        boolean inSpatialLab = PlayerManager.getSoundEffectManager().isSpatialLabOn();
        List<QualityItem> result = new ArrayList<>();
        QualityItem item = new QualityItem();
        if (DolbyHelper.INSTANCE.isDolbySupported()) {
            MusicQuality quality = MusicQuality.DB;
            item.quality = quality.ordinal();
            item.title = quality.getDisplayName();
            item.selected = PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal();
            result.add(item);
            // A fresh item is made after each add so rows never share one object. When DB is
            // skipped, the first item is reused for ZPLY.
            item = new QualityItem();
        }

        if(ModuleFacade.impl.supportsZply()) {
            MusicQuality quality = MusicQuality.ZPLY;
            item.quality = quality.ordinal();
            item.title = quality.getDisplayName();
            item.selected = PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal() && !inSpatialLab;
            result.add(item);
        }

        item = new QualityItem();
        MusicQuality quality = MusicQuality.ZPGA501;
        item.quality = quality.ordinal();
        item.title = quality.getDisplayName();
        item.selected = PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal() && !inSpatialLab;
        result.add(item);

        if (DeviceUtils.hasFeature(8)) {
            item = new QualityItem();
            item.quality = 10000;
            item.title = "至臻音质2.0";
            item.selected = inSpatialLab;
            result.add(item);
        }
        return result;
    }

    /**
     * Builds HIRES and LOSSLESS in the order set by losslessFirst, then PERFECT, then HIGHQUALITY.
     * With the spatial lab on, no row is selected unless the user spatial lab is also on, which
     * selects LOSSLESS and unselects PERFECT. For example, current = PERFECT, spatial lab off and
     * user spatial lab on leaves only LOSSLESS selected.
     */
    public final List<QualityItem> buildQualityItems(boolean losslessFirst) {
        boolean spatialLabOn = PlayerManager.getSoundEffectManager().isSpatialLabOn();
        boolean isUserSpatialLab = PlayerManager.getSoundEffectManager().isUserSpatialLab();
        List<QualityItem> mData = new ArrayList<>();
        QualityItem item = new QualityItem();
        MusicQuality quality = MusicQuality.HIRES;
        item.quality = quality.ordinal();
        item.title = QualityUtils.getQualityName(quality);
        item.selected = PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal() && !spatialLabOn;
        item.showIcon = QualityUtils.hasQualityIcon(quality);
        item.remark = "20-30M，还原录音品质";

        QualityItem item2 = new QualityItem();
        quality = MusicQuality.LOSSLESS;
        item2.quality = quality.ordinal();
        item2.title = QualityUtils.getQualityName(quality);
        item2.selected = (PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal() && !spatialLabOn) || isUserSpatialLab;
        item2.showIcon = QualityUtils.hasQualityIcon(quality);
        item2.remark = "10-20M，畅享高保真无损音质";
        // losslessFirst only swaps the first two rows; PERFECT and HIGHQUALITY always follow them.
        if (losslessFirst) {
            mData.add(item2);
            mData.add(item);
        } else {
            mData.add(item);
            mData.add(item2);
        }

        QualityItem item3 = new QualityItem();
        quality = MusicQuality.PERFECT;
        item3.quality = quality.ordinal();
        item3.title = QualityUtils.getQualityName(quality);
        item3.selected = PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal() && !spatialLabOn && !isUserSpatialLab;
        item3.showIcon = QualityUtils.hasQualityIcon(quality);
        item3.remark = "5-10M，享受CD品质体验";
        mData.add(item3);

        QualityItem item4 = new QualityItem();
        quality = MusicQuality.HIGHQUALITY;
        item4.quality = quality.ordinal();
        item4.title = QualityUtils.getQualityName(quality);
        item4.selected = PlayerManager.getQualityManager().getCurrentQuality() == quality.ordinal() && !spatialLabOn;
        item4.showIcon = QualityUtils.hasQualityIcon(quality);
        item4.remark = "1-3M，省流好品质";
        mData.add(item4);
        return mData;
    }

    /**
     * 禁用臻品臻雅
     * */
    public final void disableUltimateSound() {
        PlayerManager.getSoundEffectManager().closeUltimateSound();
    }

    /**
     * 启用臻品臻雅
     * */
    public final boolean enableUltimateSound() {
        return PlayerManager.getSoundEffectManager().openUltimateSound();
    }

    /**
     * Bit 0 of mask means "losslessFirst not supplied", so it is forced to false; for example,
     * mask = 1 always builds with false. marker is ignored.
     */
    public static List buildQualityItems$default(QualityOptions options, boolean losslessFirst, int mask, Object marker) {
        if ((mask & 1) != 0) {
            losslessFirst = false;
        }
        return options.buildQualityItems(losslessFirst);
    }
}
