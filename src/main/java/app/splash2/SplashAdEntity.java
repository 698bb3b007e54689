/*
 * Splash advertisement backed by a KwAdInfo. The image and click URLs are read from that object,
 * and the duration, skip offset and size are set separately through setters. isValid requires both
 * URLs to be non-empty. A null KwAdInfo makes every URL getter return null, so such an entity is
 * always invalid.
 */
package app.splash2;

import android.text.TextUtils;

import app.model.AdEntity;

import ad.KwAdInfo;

public class SplashAdEntity implements AdEntity {

    private KwAdInfo kwAdInfo; // 内含后台下发的图片地址、点击Url等信息
    private int splashDuration;                 // 展示时长
    private int splashSkipOffset;                 // 展示跳过时长
    private int splashWidth;
    private int splashHeight;

    /**
     * The KwAdInfo may be null; each getter that reads from it checks for null first.
     */
    public SplashAdEntity(KwAdInfo kwAdInfo) {
        this.kwAdInfo = kwAdInfo;
    }

    private KwAdInfo getKwAdInfo() {
        return kwAdInfo;
    }


    public int getSplashHeight() {
        return splashHeight;
    }

    public void setSplashDuration(int splashDuration) {
        this.splashDuration = splashDuration;
    }

    public void setSplashHeight(int splashHeight) {
        this.splashHeight = splashHeight;
    }

    public void setSplashSkipOffset(int splashSkipOffset) {
        this.splashSkipOffset = splashSkipOffset;
    }

    public void setSplashWidth(int splashWidth) {
        this.splashWidth = splashWidth;
    }

    /**
     * <p>校验KwSplashAdBean是否有效</p>
     *
     * @return true:有效 false:无效
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty. An entity with an image URL but a
        // null click URL is therefore invalid.
        boolean isValid = !TextUtils.isEmpty(getImageUrl())
                && !TextUtils.isEmpty(getClickUrl());

        return isValid;
    }

    public int getSplashWidth() {
        return splashWidth;
    }

    @Override
    public String toString() {
        // Includes the derived image and click URLs, not only the stored fields.
        return "KwSplashAdEntity{" +
                "kwAdInfo=" + kwAdInfo +
                ", splashDuration=" + splashDuration +
                ", splashSkipOffset=" + splashSkipOffset +
                ", splashWidth=" + splashWidth +
                ", splashHeight=" + splashHeight +
                ", imageUrl()= " + getImageUrl() +
                ", clickUrl()= " + getClickUrl() +
                "}";
    }

    @Override
    public String getResourceUrl() {
        KwAdInfo kwAdInfo = getKwAdInfo();
        // Returns null rather than throwing when no KwAdInfo was supplied.
        return kwAdInfo != null ? kwAdInfo.imageUrl : null;
    }

    @Override
    public int getDuration() {
        return splashDuration;
    }

    @Override
    public int getSkipOffset() {
        return splashSkipOffset;
    }

    @Override
    public String getClickUrl() {
        KwAdInfo kwAdInfo = getKwAdInfo();
        return kwAdInfo != null ? kwAdInfo.clickUrl : null;
    }

    @Override
    public String getImageUrl() {
        // The image URL and the resource URL are always the same value.
        return getResourceUrl();
    }
}
