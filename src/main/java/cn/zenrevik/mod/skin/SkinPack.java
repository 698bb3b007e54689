/*
 * Describes one skin: its identity, local and downloadable locations, thumbnails, pay flag and
 * version. It is filled through setters, and several setters only forward to others, such as
 * setSkinUrl to the online address and setSkinCover to the thumbnail. getActiveUrl picks the
 * online or offline address from the current network state. Equality and hashing follow this
 * pack's type: type 1 packs all match each other, type 2 packs match by name, and type 3 packs
 * match by key.
 */
package cn.zenrevik.mod.skin;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;

import java.io.Serializable;

public class SkinPack implements Serializable {
    /**
     * Chooses the rule that equals and hashCode use. Only the values 1, 2 and 3 give a match in
     * equals.
     */
    private int type;
    private String key;
    private String name;
    private String directory;
    private String offlineUrl;
    private String onlineUrl;
    private String thumbnail;
    private boolean enabled;
    private String description;
    private long skinId;
    private int sortOrder;
    private String skinFile;
    private String thumbnailPath;
    private String thumbnailVerticalPath;
    private boolean needPay;
    private int versionCode;

    public long getSkinId() {
        return this.skinId;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getName() {
        return this.name;
    }

    public String getActiveUrl() {
        // When DeviceUtils reports no network, the offline address is returned; otherwise the
        // online one.
        return !DeviceUtils.isNetworkAvailable(true, KwApp.getInstance()) ? this.offlineUrl : this.onlineUrl;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof SkinPack) {
            SkinPack skinPack = (SkinPack) obj;
            // Only this pack's type is switched on. For types 2 and 3 the other pack's type is not
            // compared, so a type 2 pack equals any pack with the same non-null name.
            switch (this.type) {
                case 1:
                    if (skinPack.getType() == 1) {
                        result = true;
                    }
                    break;
                case 2:
                    // A null name never matches, not even another null name.
                    if (this.name != null && this.name.equals(skinPack.name)) {
                        result = true;
                    }
                    break;
                // Types other than 1, 2 and 3 fall through every case, so such a pack is not equal
                // to any object, itself included.
                case 3:
                    if (this.key != null && this.key.equals(skinPack.key)) {
                        result = true;
                    }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes follow the equals cases: the name for type 2, the key for type 3, and otherwise
        // the type itself, so every type 1 pack hashes to 1.
        switch (this.type) {
            case 2:
                return this.name != null ? this.name.hashCode() : 0;
            case 3:
                return this.key != null ? this.key.hashCode() : 0;
            default:
                return this.type;
        }
    }

    public int getType() {
        return this.type;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setSkinId(long skinId) {
        this.skinId = skinId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfflineUrl(String offlineUrl) {
        this.offlineUrl = offlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Same field as setSkinId, under another setter name.
     */
    public void setId(long id) {
        setSkinId(id);
    }

    public void setSkinName(String name) {
        setName(name);
    }

    /** The folder of the skin's files, under the skin directory. */
    public String getSkinPath() {
        return this.directory;
    }

    public void setSkinPath(String skinPath) {
        setDirectory(skinPath);
    }

    public String getSkinFile() {
        return this.skinFile;
    }

    public void setSkinFile(String skinFile) {
        this.skinFile = skinFile;
    }

    /** The skin's cover picture, shown in the skin picker. */
    public void setSkinCover(String cover) {
        setThumbnail(cover);
    }

    /** The address a downloadable skin is fetched from. */
    public void setSkinUrl(String url) {
        setOnlineUrl(url);
    }

    /** The assets folder of the skin's thumbnails. */
    public String getThumbnailDir() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setThumbnailVerticalPath(String thumbnailVerticalPath) {
        this.thumbnailVerticalPath = thumbnailVerticalPath;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
