/*
 * Holds one song's catalogue, payment, quality and local-file data, and moves it between Android
 * parcels, database rows and resource strings. The available streams are a collection of
 * NetResource entries filled through addResource, which also sets the quality flags and keeps an
 * extra resource apart from the list. parseResources and parseQukuResources fill that collection
 * from two text formats, and getResourceStringAll and getResourceStringWithBest write it back out.
 * Parcelling picks one of two field layouts by DeviceUtils2.useNewParcelFormat on both the write
 * and the read side, so each writer must stay in exact step with its reader. Identity for equals
 * and hashCode rests on the online rid, then the sign, then the file path, and permission checks
 * are handed to MusicStateUtils, switching to restricted variants on restricted devices.
 */
package cn.zenrevik.base.bean;

import logging.Logger;

import account.PlayerManager;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.base.util.MusicStateUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.TimeUtils;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.VipUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.unkeep.vip.bean.MusicAuthInfo;
import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import play.PlayChecker;

import hash.Hasher;

public class Music
        implements Cloneable, Serializable, Parcelable {
    /**
     * Shared collator with Chinese-locale rules, used only by nameComparator so that names sort by
     * that locale's collation instead of by raw char values.
     */
    private static Collator collator = Collator.getInstance(Locale.CHINA);
    /**
     * Parcelable contract object; createFromParcel goes through the protected constructor, which
     * picks the same layout that writeToParcel chose on this device.
     */
    public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel parcel) {
            return new Music(parcel);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
    // Newer creation time first; missing or equal times count as equal.
    public static Comparator<Music> createTimeComparator = new Comparator<Music>() {
        @Override
        public int compare(Music music1, Music music2) {
            String time1 = music1.createTimeText;
            if (time1 != null) {
                String time2 = music2.createTimeText;
                if (time2 != null && !time1.equals(time2)) {
                    // Plain lexical string comparison, so time texts must sort as strings in time
                    // order; an empty text on the left against a non-empty one returns 1 and is
                    // placed after it.
                    if (music1.createTimeText.compareTo(music2.createTimeText) > 0) {
                        return -1;
                    }
                    return 1;
                }
            }
            return 0;
        }
    };
    /**
     * Treats every pair as equal; with a stable sort such as Collections.sort the list keeps its
     * current order.
     */
    public static Comparator<Music> keepOrderComparator = new Comparator<Music>() {
        @Override
        public int compare(Music music1, Music music2) {
            return 0;
        }
    };
    /**
     * Orders by name through the shared Chinese-locale collator.
     */
    public static Comparator<Music> nameComparator = new Comparator<Music>() {
        @Override
        public int compare(Music music1, Music music2) {
            return Music.collator.compare(music1.name, music2.name);
        }
    };
    public String album = "";
    public MusicAuthInfo authInfo = new MusicAuthInfo();
    public String artist = "";
    public String artistAlias;
    public long artistId;
    /**
     * Set to true by addResource when an extra resource arrives; carried in both parcel layouts
     * but not in database rows.
     */
    private boolean bestResourceFlag;
    /**
     * Bit field read by isVocalSupported (bit 3) and isOriginalSupported (bit 2); a set bit means
     * the feature is unsupported.
     */
    public int bitSwitch = 0;
    private String chargeInfo = "";
    public String copyright;
    /**
     * Compared as a string by createTimeComparator; getCreateTimeText fills it with the current
     * time text when it is empty.
     */
    public String createTimeText = "";
    public String dataSource = "";
    public int duration = 0;
    public String extraCode;
    private String extraData;
    public JSONObject extraJson;
    /**
     * The one resource kept outside resources; set by addResource for extra resources or by
     * parseNetResource, appended only by getResourceStringWithBest and parcelled as its own
     * string.
     */
    private NetResource extraResource;
    public String extraUrl;
    public int failCount = 0;
    private String feeType;
    private boolean needPlayCloudSource = false;
    public boolean ignoreFlag = false;
    public String imageUrl;
    public boolean limitFreePlayFlag;
    public String limitFreePlayLinkInfo;
    /**
     * Parcelled and stored as an ordinal, so reordering LimitQualityMode constants changes how
     * saved values read back.
     */
    private LimitQualityMode limitQualityMode = LimitQualityMode.UP_COMPATIBLE;
    /**
     * Parcelled and stored as an ordinal; loadFromDatabase accepts only ordinals from AUTO to
     * HIRES, so MusicQuality constant order matters here.
     */
    private MusicQuality limitQuality = MusicQuality.AUTO;
    public int linkRetry = 0;
    private int musicBindTag = 0;
    public String name = "";
    public int payType;
    public String playPay;
    public String overseasPlayPay;
    public String downloadPay;
    public String overseasDownloadPay;
    public boolean redSong;
    public String reservedSign = "";
    public long musicRid;
    public int musicType = 0;
    /** The played range of a trial song, ms; filled on the copies the player state hands out. */
    public int startPos;
    public int endPos;
    private int musicPlayType = 0;
    /**
     * Null until getCurPlayQuality fills it from the player or setCurPlayQuality sets it; not
     * parcelled, so an unparcelled copy starts null again.
     */
    private MusicQuality curPlayQuality = null;
    private String payTagIndex;
    /**
     * Parsed form of payTagIndex, filled lazily by getPayTagIndexMap and emptied by
     * setPayTagIndex.
     */
    private HashMap<String, Integer> payTagIndexCache = new HashMap<>();
    public String psrc;
    public String originPsrc;
    private String sign = "";
    public String source = "";
    public String sourceUrl;
    public String overseasCopyright;
    public int overseasPay;
    public long sourceId;
    public int starFlag;
    public int state = 0;
    public String subtitle;
    public boolean trialFlag = false;
    public boolean unlockedFlag = false;
    public boolean trialOnly = false;
    public boolean visibleFlag = true;
    public float volumeGain = 0.0F;
    public String alias;
    private int bitrate;
    public long downloadSize;
    public MusicQuality downloadQuality;
    public String filePath = "";
    public String fileFormat = "";
    public boolean hasCoverFlag = false;
    public boolean hasLyricFlag = false;
    public boolean reservedFlag;
    public int reservedLevel;
    private boolean lowQualityFlag;
    /**
     * This flag and aacFlag, hiResFlag and dolbyFlag are set to true only by addResource and are
     * not parcelled or stored; they are rebuilt whenever parseResources re-adds the resource
     * entries.
     */
    private boolean highQualityFlag;
    private boolean aacFlag;

    /**
     * Carried only in the current parcel layout; the compat layout leaves it false.
     */
    private boolean resourceParsed;
    /**
     * When true, resetQuality leaves limitQuality and limitQualityMode untouched.
     */
    public boolean locked = false;
    private boolean hiResFlag;
    private boolean dolbyFlag;


    /**
     * Starts as NOT_CHECK and is not parcelled or stored.
     */
    public LocalFileState localFileState = LocalFileState.NOT_CHECK;
    public long reservedId;
    /**
     * Changed only through setId, which ignores negative values, or by parcel reads; it is the
     * first field of both parcel layouts.
     */
    private long localId;
    private String limitPosition = "";
    public String note;
    public String extraTag;
    public String extraInfo;
    /**
     * Null until addResource creates an ArrayList or setResources installs a collection; while
     * null, every lookup returns null and every string builder returns an empty string.
     */
    private Collection<NetResource> resources;
    private String resourceTag;
    public String legacyTag;
    private boolean downloadCloud;
    /**
     * Carried only in the current parcel layout.
     */
    private int cacheVersion;
    public int hotness;
    private String payInfo;
    private int payFlag = 0;
    public long fileSize;
    public long albumId;
    /** The vinyl album the song belongs to, for vinyl songs. */
    public long vinylId;
    public String tagLine = "";
    public int payVersion = 0;
    public boolean ext1Flag;
    public String auxTag;
    public String remark;
    public ArrayList extraList = new ArrayList<>();
    public String mvQuality = "";
    private boolean visibleInList2 = true;
    public boolean hasMv;
    public String reservedText;
    private long createTimeMillis;
    public int kalaOkFlag;
    public boolean streamable;
    /**
     * Read and written only under this object's monitor; an empty or null value means
     * getOrCreateCacheKey must rebuild it, and setPayFlag, setPayInfo and loadFromDatabase blank
     * it.
     */
    private String cacheKey;

    public Music() {
    }

    // Two parcel layouts exist; the device flag decides which one is read and written.
    protected Music(Parcel in) {
        // Fields outside the chosen layout, such as curPlayQuality, downloadQuality,
        // createTimeText and authInfo, keep their declared initial values in the new object.
        if (DeviceUtils2.useNewParcelFormat()) {
            readFromParcel(in);
        } else {
            readFromParcelCompat(in);
        }
    }


    /**
     * Reads the single extra resource written by netResourceToString: exactly four dot-separated
     * parts give quality code, bitrate, format code and size; any other count or a number that
     * fails to parse leaves extraResource as it was.
     */
    private void parseNetResource(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return;
        }
        String[] resources = StringUtils.split(resource, '.');
        if (resources.length == 4) {
            MusicQuality quality = MusicQuality.fromCode(resources[0]);
            MusicFormat format = MusicFormat.fromCode(resources[2]);
            try {
                int bitrate = StringUtils.parseInt(resources[1]);
                int size = StringUtils.parseInt(resources[3]);
                this.extraResource = new NetResource(quality, bitrate, format, size);
            } catch (Exception e) {
                Logger.debug("Music", " m:stringToNetResource " + e.getMessage());
            }
        }
    }

    /**
     * Compat layout: compared with writeToParcelCurrent it leaves out resourceParsed,
     * visibleInList2, cacheVersion, linkRetry, failCount and payType, and puts payInfo, musicType
     * and imageUrl at other positions, so it must match readFromParcelCompat field for field.
     */
    private void writeToParcelCompat(Parcel parcel, int flags) {
        parcel.writeLong(this.localId);
        parcel.writeLong(this.musicRid);
        parcel.writeString(this.name);
        parcel.writeString(this.artist);
        parcel.writeLong(this.artistId);
        parcel.writeString(this.album);
        parcel.writeInt(this.duration);
        parcel.writeString(this.tagLine);
        parcel.writeByte((byte) (this.hasMv ? 1 : 0));
        parcel.writeString(this.mvQuality);
        parcel.writeString(this.reservedSign);
        parcel.writeInt(this.kalaOkFlag);
        parcel.writeInt(this.hotness);
        parcel.writeByte((byte) (this.lowQualityFlag ? 1 : 0));
        parcel.writeByte((byte) (this.midQualityFlag ? 1 : 0));
        parcel.writeString(this.sourceUrl);
        parcel.writeString(this.extraUrl);
        parcel.writeString(this.source);
        parcel.writeString(this.filePath);
        parcel.writeString(this.fileFormat);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.downloadSize);
        parcel.writeString(this.payInfo);
        parcel.writeInt(this.payFlag);
        parcel.writeString(this.extraData);
        // ext1 is always written as false
        parcel.writeByte((byte) 0);
        parcel.writeInt(this.payVersion);
        parcel.writeByte((byte) (!(this.trialFlag) ? 0 : 1));
        parcel.writeByte((byte) (this.visibleFlag ? 1 : 0));
        parcel.writeByte((byte) (this.hasLyricFlag ? 1 : 0));
        parcel.writeByte((byte) (this.hasCoverFlag ? 1 : 0));
        parcel.writeInt(this.limitQuality.ordinal());
        parcel.writeInt(this.limitQualityMode.ordinal());
        parcel.writeString(this.chargeInfo);
        parcel.writeInt(this.overseasPay);
        parcel.writeString(this.overseasCopyright);
        parcel.writeInt(this.musicType);
        parcel.writeLong(this.albumId);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.psrc);
        parcel.writeString(this.artistAlias);
        parcel.writeString(this.copyright);
        parcel.writeString(this.extraCode);
        parcel.writeLong(this.sourceId);
        // Only the list entries go here; the extra resource follows separately near the end so the
        // reader can route it through parseNetResource.
        parcel.writeString(StringUtils.nullToEmpty(getResourceStringAll()));
        parcel.writeInt(this.starFlag);
        parcel.writeByte((byte) (this.limitFreePlayFlag ? 1 : 0));
        parcel.writeString(this.limitFreePlayLinkInfo);
        parcel.writeByte((byte) (this.streamable ? 1 : 0));
        parcel.writeInt(this.musicBindTag);
        parcel.writeString(this.limitPosition);
        parcel.writeString(this.resourceTag);
        parcel.writeString(this.sign);
        parcel.writeInt(this.musicPlayType);
        parcel.writeByte((byte) (this.needPlayCloudSource ? 1 : 0));
        parcel.writeByte((byte) (this.bestResourceFlag ? 1 : 0));
        parcel.writeString(netResourceToString());
        parcel.writeByte((byte) (this.redSong ? 1 : 0));
        parcel.writeInt(this.bitSwitch);
    }

    /**
     * Builds "quality.bitrate.format.size" for the extra resource without a trailing ';', the form
     * parseNetResource splits; with no extra resource the result is empty, which the reader skips.
     */
    private String netResourceToString() {
        if (this.extraResource == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(this.extraResource.quality.getCode());
            stringBuilder.append(".");
            stringBuilder.append(this.extraResource.bitrate);
            stringBuilder.append(".");
            stringBuilder.append(this.extraResource.format.getCode());
            stringBuilder.append(".");
            stringBuilder.append(this.extraResource.size);
            return stringBuilder.toString();
        } catch (Exception e) {
            Logger.debug("Music", " m:netResourceTostring " + e.getMessage());
        }
        return stringBuilder.toString();
    }

    /**
     * Must read exactly the order writeToParcelCurrent writes; a single added, removed or moved
     * field shifts every later read.
     */
    private void readFromParcel(Parcel in) {
        this.localId = in.readLong();
        this.musicRid = in.readLong();
        this.name = in.readString();
        this.artist = in.readString();
        this.artistId = in.readLong();
        this.album = in.readString();
        this.duration = in.readInt();
        this.tagLine = in.readString();
        boolean bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.hasMv = bool;
        this.mvQuality = in.readString();
        this.reservedSign = in.readString();
        this.kalaOkFlag = in.readInt();
        this.hotness = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.lowQualityFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.midQualityFlag = bool;
        this.sourceUrl = in.readString();
        this.extraUrl = in.readString();
        this.source = in.readString();
        this.filePath = in.readString();
        this.fileFormat = in.readString();
        this.fileSize = in.readLong();
        this.downloadSize = in.readLong();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.resourceParsed = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.visibleInList2 = bool;
        this.cacheVersion = in.readInt();
        this.imageUrl = in.readString();
        this.payFlag = in.readInt();
        this.musicType = in.readInt();
        this.payInfo = in.readString();
        this.extraData = in.readString();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        // Both writers always put 0 in this slot, so ext1Flag always comes back false from a
        // parcel.
        this.ext1Flag = bool;
        this.payVersion = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.trialFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.visibleFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.hasLyricFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.hasCoverFlag = bool;
        int temp = in.readInt();
        // The index comes from limitQuality.ordinal() written by the sender; an index outside
        // values() throws here.
        this.limitQuality = MusicQuality.values()[temp];
        temp = in.readInt();
        this.limitQualityMode = LimitQualityMode.values()[temp];
        this.chargeInfo = in.readString();
        this.overseasPay = in.readInt();
        this.overseasCopyright = in.readString();
        this.albumId = in.readLong();
        this.psrc = in.readString();
        this.artistAlias = in.readString();
        this.copyright = in.readString();
        this.extraCode = in.readString();
        this.sourceId = in.readLong();
        // Re-adds each entry through addResource, which also turns on quality flags, so flags read
        // earlier in the parcel can only gain true values here.
        parseResources(in.readString());
        this.starFlag = in.readInt();
        this.linkRetry = in.readInt();
        this.failCount = in.readInt();
        this.payType = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.limitFreePlayFlag = bool;
        this.limitFreePlayLinkInfo = in.readString();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.streamable = bool;
        this.musicBindTag = in.readInt();
        this.limitPosition = in.readString();
        this.resourceTag = in.readString();
        this.sign = in.readString();
        this.musicPlayType = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.needPlayCloudSource = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.bestResourceFlag = bool;
        // An empty string leaves extraResource null, matching a sender that had none.
        parseNetResource(in.readString());
        // Writers put only 0 or 1 here, so comparing with 1 agrees with the != 0 tests used for
        // the other flags.
        if (in.readByte() == 1) {
            bool = true;
        } else {
            bool = false;
        }
        this.redSong = bool;
        this.bitSwitch = in.readInt();
    }

    /**
     * Mirror of writeToParcelCompat; linkRetry, failCount, payType, resourceParsed, visibleInList2
     * and cacheVersion are not in this layout and keep their defaults.
     */
    private void readFromParcelCompat(Parcel in) {
        this.localId = in.readLong();
        this.musicRid = in.readLong();
        this.name = in.readString();
        this.artist = in.readString();
        this.artistId = in.readLong();
        this.album = in.readString();
        this.duration = in.readInt();
        this.tagLine = in.readString();
        boolean bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.hasMv = bool;
        this.mvQuality = in.readString();
        this.reservedSign = in.readString();
        this.kalaOkFlag = in.readInt();
        this.hotness = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.lowQualityFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.midQualityFlag = bool;
        this.sourceUrl = in.readString();
        this.extraUrl = in.readString();
        this.source = in.readString();
        this.filePath = in.readString();
        this.fileFormat = in.readString();
        this.fileSize = in.readLong();
        this.downloadSize = in.readLong();
        this.payInfo = in.readString();
        this.payFlag = in.readInt();
        this.extraData = in.readString();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.ext1Flag = bool;
        this.payVersion = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.trialFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.visibleFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.hasLyricFlag = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.hasCoverFlag = bool;

        int temp = in.readInt();
        this.limitQuality = MusicQuality.values()[temp];
        temp = in.readInt();
        this.limitQualityMode = LimitQualityMode.values()[temp];
        this.chargeInfo = in.readString();
        this.overseasPay = in.readInt();
        this.overseasCopyright = in.readString();
        this.musicType = in.readInt();
        this.albumId = in.readLong();
        this.imageUrl = in.readString();
        this.psrc = in.readString();
        this.artistAlias = in.readString();
        this.copyright = in.readString();
        this.extraCode = in.readString();
        this.sourceId = in.readLong();
        parseResources(in.readString());
        this.starFlag = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.limitFreePlayFlag = bool;
        this.limitFreePlayLinkInfo = in.readString();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.streamable = bool;
        this.musicBindTag = in.readInt();
        this.limitPosition = in.readString();
        this.resourceTag = in.readString();
        this.sign = in.readString();
        this.musicPlayType = in.readInt();
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.needPlayCloudSource = bool;
        if (in.readByte() != 0) {
            bool = true;
        } else {
            bool = false;
        }
        this.bestResourceFlag = bool;
        parseNetResource(in.readString());
        if (in.readByte() == 1) {
            bool = true;
        } else {
            bool = false;
        }
        this.redSong = bool;
        this.bitSwitch = in.readInt();
    }

    /**
     * The cache key is derived from payFlag, so it is blanked here and getOrCreateCacheKey
     * rebuilds it on next use.
     */
    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
        setCacheKey("");
    }

    public String getLimitPosition() {
        return this.limitPosition;
    }

    /**
     * The quality's code is logged first, so quality must not be null.
     */
    public void setCurPlayQuality(MusicQuality quality, String reason) {
        Logger.info("Music", "setCurPlayQuality:" + quality.getCode() + ",src:" + reason);
        this.curPlayQuality = quality;
    }


    public MusicQuality getLimitQuality() {
        return this.limitQuality;
    }

    /**
     * Logs on every call, unlike the setters that log only when a source text is given.
     */
    public void setDownloadCloudSource(boolean downloadCloudSource, String src) {
        Logger.info("Music", "setDownloadCloudSource src:" + src + ",downloadCloudSource:" + downloadCloudSource + ",name:" + this.name + ",rid:" + this.musicRid);
        this.downloadCloud = downloadCloudSource;
    }

    public LimitQualityMode getLimitQualityMode() {
        return this.limitQualityMode;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
        setCacheKey("");
    }

    /**
     * Returns the entry with the smallest bitrate; the strict comparison keeps the first of
     * several equal bitrates, and an exception during iteration is logged and the lowest found so
     * far is returned.
     */
    public NetResource getLowestResource() {
        if (this.resources == null) {
            return null;
        }
        NetResource lowest = null;
        try {
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource resource = iterator.next();
                if ((lowest == null) || (lowest.bitrate > resource.bitrate)) {
                    lowest = resource;
                }
            }
        } catch (Exception e) {
            Logger.debug("Music", " m:getLowestResource " + e.getMessage());
        }
        return lowest;
    }

    /**
     * Synchronized together with getCacheKey and getOrCreateCacheKey so a key is never read while
     * half replaced.
     */
    public synchronized void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Builds one playlist row for listId; loadFromDatabase reads the same column names back, so
     * renaming a key here breaks loading.
     */
    public ContentValues toContentValues(long listId) {
        ContentValues values = new ContentValues();
        values.put("rid", Long.valueOf(this.musicRid));
        values.put("listid", Long.valueOf(listId));
        values.put("name", StringUtils.nullToEmpty(this.name));
        values.put("artist", StringUtils.nullToEmpty(this.artist));
        values.put("artistid", Long.valueOf(this.artistId));
        values.put("album", StringUtils.nullToEmpty(this.album));
        values.put("duration", Integer.valueOf(this.duration));
        values.put("hot", Integer.valueOf(this.hotness));
        values.put("source", StringUtils.nullToEmpty(this.source));
        // Uses the variant that also appends the extra resource; on load it is passed through
        // addResource again, which keeps an entry that reports isExtraResource as extraResource
        // instead of in the list.
        values.put("resource", StringUtils.nullToEmpty(getResourceStringWithBest()));
        int i;
        if (this.hasMv) {
            i = 1;
        } else {
            i = 0;
        }
        values.put("hasmv", Integer.valueOf(i));
        // ext1 is always stored as 0
        values.put("ext1", Integer.valueOf(0));
        // Stored as ordinals, so the enums' constant order is part of the stored format.
        values.put("limitQuality", Integer.valueOf(this.limitQuality.ordinal()));
        values.put("limitQualityMode", Integer.valueOf(this.limitQualityMode.ordinal()));
        values.put("mvquality", StringUtils.nullToEmpty(this.mvQuality));
        values.put("haskalaok", Integer.valueOf(this.kalaOkFlag));
        values.put("downsize", Long.valueOf(this.downloadSize));
        values.put("downquality", MusicQuality.toName(this.downloadQuality));
        values.put("filepath", StringUtils.nullToEmpty(this.filePath));
        values.put("fileformat", StringUtils.nullToEmpty(this.fileFormat));
        values.put("filesize", Long.valueOf(this.fileSize));
        // getCreateTimeText stamps the current time into the object when createTimeText is empty,
        // so saving also fixes the creation time.
        values.put("createtime", getCreateTimeText());
        values.put("payflag", Integer.valueOf(this.payFlag));
        values.put("tpay", Integer.valueOf(this.payVersion));
        values.put("oversea_copyright", this.overseasCopyright);
        values.put("oversea_pay", Integer.valueOf(this.overseasPay));
        values.put("musictype", Integer.valueOf(this.musicType));
        values.put("albumid", Long.valueOf(this.albumId));
        values.put("imageurl", this.imageUrl);
        values.put("psrc", this.psrc);
        values.put("isstar", Integer.valueOf(this.starFlag));
        values.put("playPay", this.playPay);
        values.put("overseasPlayPay", this.overseasPlayPay);
        values.put("downloadPay", this.downloadPay);
        values.put("overseasDownloadPay", this.overseasDownloadPay);
        values.put("paytagindex", this.payTagIndex);
        values.put("feeType", this.feeType);
        // This column is always written empty.
        values.put("mPlayLinkInfo", "");
        values.put("mLimitFreePlayLinkInfo", this.limitFreePlayLinkInfo);
        values.put("musicBindTag", Integer.valueOf(this.musicBindTag));
        values.put("mLimitPosition", this.limitPosition);
        values.put("isRedSong", Integer.valueOf(this.redSong ? 1 : 0));
        values.put("sign", this.sign);
        values.put("downloadcloud", Integer.valueOf(this.downloadCloud ? 1 : 0));
        values.put("bitSwitch", Integer.valueOf(this.bitSwitch));
        return values;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public int getMusicPlayType() {
        return this.musicPlayType;
    }

    private boolean midQualityFlag;

    /**
     * Sets midQualityFlag, the same flag addResource sets for mid-quality resources.
     */
    public void setDownloadFree(boolean flag) {
        this.midQualityFlag = flag;
    }

    public int getMusicType() {
        return this.musicType;
    }

    public void setLimitPosition(String limitPosition) {
        this.limitPosition = limitPosition;
    }

    public long getCreateTimeMillis() {
        return this.createTimeMillis;
    }

    public void setLimitQuality(MusicQuality quality) {
        this.limitQuality = quality;
    }

    public String getPayTagIndexJson() {
        return this.payTagIndex;
    }

    public void setLimitQualityMode(LimitQualityMode mode) {
        this.limitQualityMode = mode;
    }

    private MusicQuality preferredQuality;

    public MusicQuality getPreferredQuality() {
        return this.preferredQuality;
    }

    /**
     * Logs only when src is non-empty; the value is stored either way.
     */
    public void setMusicPlayType(int musicPlayType, String src) {
        if (!TextUtils.isEmpty(src)) {
            Logger.info("Music", "playProcess -> setMusicPlayType musicPlayType:" + musicPlayType + ",src:" + src + ",name:" + this.name);
        }
        this.musicPlayType = musicPlayType;
    }

    public PlaySongPsrc getPlaySongPsrc() {
        return null;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    /**
     * Among entries with exactly this quality returns the one with the highest bitrate, keeping
     * the first on ties; null when none match or resources is null.
     */
    public NetResource getResource(MusicQuality quality) {
        if (this.resources == null) {
            return null;
        }
        NetResource best = null;
        try {
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource resource = iterator.next();
                if (resource.quality != quality) {
                    continue;
                }
                if ((best == null) || (best.bitrate < resource.bitrate)) {
                    best = resource;
                }
            }
        } catch (Exception e) {
            Logger.debug("Music", " m:getResource " + e.getMessage());
        }
        return best;
    }

    public void setNeedPlayCloudSource(boolean needPlayCloudSource, String src) {
        if (!TextUtils.isEmpty(src)) {
            Logger.info("Music", "setNeedPlayCloudSource src:" + src + ",setNeedPlayCloudSource:" + needPlayCloudSource + ",name:" + this.name + ",rid:" + this.musicRid);
        }
        this.needPlayCloudSource = needPlayCloudSource;
    }

    public Collection<NetResource> getResources() {
        return this.resources;
    }

    public void setCreateTime(long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }

    public String getResourceString() {
        return StringUtils.nullToEmpty(getResourceStringAll());
    }

    public void setPayStrings(String playPay, String overseasPlayPay, String downloadPay, String overseasDownloadPay, String paytagindex) {
        this.playPay = playPay;
        this.overseasPlayPay = overseasPlayPay;
        this.downloadPay = downloadPay;
        this.overseasDownloadPay = overseasDownloadPay;
        this.payTagIndex = paytagindex;
    }

    /**
     * Each list entry becomes quality code, bitrate, format code and size joined by dots and ended
     * by ';', e.g. bitrate 320 and size 9000000 give "<quality>.320.<format>.9000000;";
     * parseResources reads this form back, and extraResource is left out.
     */
    public String getResourceStringAll() {
        if (this.resources == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource resource = iterator.next();
                builder.append(resource.quality.getCode());
                builder.append(".");
                builder.append(resource.bitrate);
                builder.append(".");
                builder.append(resource.format.getCode());
                builder.append(".");
                builder.append(resource.size);
                builder.append(";");
            }
        } catch (Exception e) {
            Logger.debug("Music", " m:getResourceStringForDatabase " + e.getMessage());
        }
        return builder.toString();
    }

    /**
     * Empties the parsed cache so the next getPayTagIndexMap parses the new JSON.
     */
    public void setPayTagIndex(String paytagindex) {
        this.payTagIndex = paytagindex;
        this.payTagIndexCache.clear();
    }

    /**
     * Same entries as getResourceStringAll, followed by the extra resource in the same
     * ';'-terminated form when there is one.
     */
    public String getResourceStringWithBest() {
        if (this.resources == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource resource = iterator.next();
                builder.append(resource.quality.getCode());
                builder.append(".");
                builder.append(resource.bitrate);
                builder.append(".");
                builder.append(resource.format.getCode());
                builder.append(".");
                builder.append(resource.size);
                builder.append(";");
            }
            if (this.extraResource != null) {
                builder.append(this.extraResource.quality.getCode());
                builder.append(".");
                builder.append(this.extraResource.bitrate);
                builder.append(".");
                builder.append(this.extraResource.format.getCode());
                builder.append(".");
                builder.append(this.extraResource.size);
                builder.append(";");
            }
        } catch (Exception e) {
            Logger.debug("Music", " m:getResourceStringForDatabase " + e.getMessage());
        }
        return builder.toString();
    }

    public void setPreferredQuality(MusicQuality quality) {
        this.preferredQuality = quality;
    }

    public String getSign() {
        return this.sign;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public long getLocalId() {
        return this.localId;
    }

    public void setResources(Collection<NetResource> resources) {
        this.resources = resources;
    }

    public String getResourceTag() {
        return this.resourceTag;
    }

    public void setSign(String sign, String src) {
        if (!TextUtils.isEmpty(src)) {
            Logger.info("Music", "setSign src:" + src + ",sign:" + sign + ",name:" + this.name + ",rid:" + this.musicRid);
        }
        this.sign = sign;
    }

    public String getChargeInfo() {
        return this.chargeInfo;
    }

    /**
     * Negative ids are ignored; zero is accepted.
     */
    public void setId(long id) {
        if (0L > id) {
            return;
        }
        this.localId = id;
    }

    /**
     * Returns a fresh map each call, so callers may change it freely; the first call parses the
     * JSON and fills the cache, later calls copy the cache. Non-integer values become 0 through
     * optInt, an empty JSON text or a parse error gives null, and an empty object gives an empty
     * map, leaving the cache empty so it is parsed again next time.
     */
    public Map<String, Integer> getPayTagIndexMap() {
        String json = getPayTagIndexJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        HashMap<String, Integer> cache = this.payTagIndexCache;
        HashMap<String, Integer> map = new HashMap<>();
        if ((cache != null) && (!cache.isEmpty())) {
            try {
                map.putAll(this.payTagIndexCache);
            } catch (Exception e) {
                Logger.error("Music", "m:getpayTagIndex 2", e);
                return null;
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.optInt(key));
                }
                if (cache == null) {
                    cache = new HashMap<>();
                }
                cache.putAll(map);
                this.payTagIndexCache = cache;
            } catch (Exception e) {
                Logger.error("Music", "m:getpayTagIndex 1", e);
                return null;
            }
        }
        return map;
    }

    public void setResourceTag(String resourceTag) {
        this.resourceTag = resourceTag;
    }

    public boolean isUnavailable() {
        return false;
    }

    public void setChargeInfo(String chargeInfo) {
        this.chargeInfo = chargeInfo;
    }


    public boolean hasSign() {
        return !TextUtils.isEmpty(this.sign);
    }

    public boolean isFiltered() {
        return PlayChecker.isFiltered(this);
    }

    /**
     * Prefers the rid, then the sign's hash, then the file path's hash, else 0; the int cast keeps
     * only the low 32 bits, e.g. rid 5000000000 gives 705032704.
     */
    public int computeId() {
        if (this.musicRid > 0L) {
            return (int) this.musicRid;
        }
        if (hasSign()) {
            return this.sign.hashCode();
        }
        if (StringUtils.isNotEmpty(this.filePath)) {
            return this.filePath.hashCode();
        }
        return 0;
    }

    /**
     * Requires VIP to be enabled, then checks the flag MusicStateUtils.getBit reports at position
     * 0 of payVersion; isVipDownloadable uses position 2 and isVipAllowed position 3.
     */
    public boolean isVipPlayable() {
        if (!VipUtils.isVipEnabled()) {
            return false;
        }
        return MusicStateUtils.getBit(this.payVersion, 0) == 1;
    }

    // Bit 3 of bitSwitch set means the feature is not supported.
    public boolean isVocalSupported() {
        // Shift then mask, e.g. bitSwitch 8 (binary 1000) has bit 3 set, so this returns false
        // while isOriginalSupported, testing bit 2, returns true; the value is logged on every
        // call.
        boolean supportOnlyVocal = (bitSwitch >> 3 & 0x01) == 0;
        Logger.info("Music", "supportOnlyVocal :" + bitSwitch + ",support:" + supportOnlyVocal);
        return supportOnlyVocal;
    }

    public boolean isVipDownloadable() {
        if (!VipUtils.isVipEnabled()) {
            return false;
        }
        return MusicStateUtils.getBit(this.payVersion, 2) == 1;
    }

    // Bit 2 of bitSwitch set means the feature is not supported.
    public boolean isOriginalSupported() {
        boolean supportOnlyVocal = (bitSwitch >> 2 & 0x01) == 0;
        Logger.info("Music", "supportOnlyVocal :" + bitSwitch + ",support:" + supportOnlyVocal);
        return supportOnlyVocal;
    }

    /**
     * True when any one of the three payVersion positions is set; each helper checks VIP
     * enablement again.
     */
    public boolean isVipAny() {
        if (!VipUtils.isVipEnabled()) {
            return false;
        }
        return (isVipPlayable()) || (isVipDownloadable()) || (isVipAllowed());
    }

    /**
     * Multi-line text for logs; it calls canPlayFluent, canDownloadFluent and getBestResource, so
     * it runs the permission checks too, and shows a placeholder when authInfo is null.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nName:").append(this.name).append(", Artist:").append(this.artist).append(", Album:").append(this.album).append(", Rid:").append(this.musicRid).append(", sign:").append(this.sign).append(", chargeType:").append(this.payFlag).append(", payVersion:").append(this.payVersion).append(", playPay:").append(this.playPay).append(", downloadPay:").append(this.downloadPay).append(", paytagindex:").append(this.payTagIndex).append(", playFree:").append(canPlayFluent()).append(", downloadFree:").append(canDownloadFluent()).append(", type:").append(this.musicType).append(", feetype:").append(this.feeType).append(", Path:").append(this.filePath).append(", needPlayCloudSource:").append(this.needPlayCloudSource).append(", musicPlayType:").append(this.musicPlayType).append(", downloadCloudSource:").append(this.downloadCloud).append(",\nbestResource:").append(QualityUtils.describe(getBestResource())).append(",\nmusicAuthInfo:").append(this.authInfo == null ? "空" : this.authInfo.toLogString(MusicChargeConstant.AuthType.PLAY));
        return builder.toString();
    }

    public boolean isAacFlag() {
        return this.aacFlag;
    }

    /**
     * Broader than the inverse of isUnidentified: a file path alone also counts as identity here.
     */
    public boolean hasIdentity() {
        return (this.musicRid > 0L) || (!TextUtils.isEmpty(this.filePath)) || (hasSign());
    }

    /**
     * Filters in order: null, DB quality on devices without DB support, null quality, and an entry
     * equal to one already listed each return false without adding. An extra resource is stored in
     * extraResource and also returns false, so parseResources does not count it; otherwise the
     * quality flags are set and the result of the collection's add is returned.
     */
    public boolean addResource(NetResource resource) {
        if (resource == null) {
            return false;
        }
        if (!DeviceUtils2.isDbQualitySupported()) {
            MusicQuality quality = resource.quality;
            if (quality != null && quality == MusicQuality.DB) {
                return false;
            }
        }
        if (resource.quality == null) {
            return false;
        }
        try {
            if (this.resources == null) {
                this.resources = new ArrayList<>();
            }
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource existing = iterator.next();
                if ((existing != null) && (existing.equals(resource))) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        if (resource.isExtraResource()) {
            this.bestResourceFlag = true;
            this.extraResource = resource;
            return false;
        }
        if (resource.isLowQuality()) {
            this.lowQualityFlag = true;
        }
        if (resource.isMidQuality()) {
            this.midQualityFlag = true;
        }
        if (resource.isHighQuality()) {
            this.highQualityFlag = true;
        }
        if (resource.isAac()) {
            this.aacFlag = true;
        }
        if (resource.isHiRes()) {
            this.hiResFlag = true;
        }
        if (resource.isDolby()) {
            this.dolbyFlag = true;
        }
        return this.resources.add(resource);
    }

    public boolean isDownloadCloudSource() {
        return this.downloadCloud;
    }

    /**
     * Current layout; readFromParcel must read exactly this sequence, so any change here needs the
     * same change there.
     */
    public void writeToParcelCurrent(Parcel parcel, int flags) {
        parcel.writeLong(this.localId);
        parcel.writeLong(this.musicRid);
        parcel.writeString(this.name);
        parcel.writeString(this.artist);
        parcel.writeLong(this.artistId);
        parcel.writeString(this.album);
        parcel.writeInt(this.duration);
        parcel.writeString(this.tagLine);
        parcel.writeByte((byte) (this.hasMv ? 1 : 0));
        parcel.writeString(this.mvQuality);
        parcel.writeString(this.reservedSign);
        parcel.writeInt(this.kalaOkFlag);
        parcel.writeInt(this.hotness);
        parcel.writeByte((byte) (this.lowQualityFlag ? 1 : 0));
        parcel.writeByte((byte) (this.midQualityFlag ? 1 : 0));
        parcel.writeString(this.sourceUrl);
        parcel.writeString(this.extraUrl);
        parcel.writeString(this.source);
        parcel.writeString(this.filePath);
        parcel.writeString(this.fileFormat);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.downloadSize);
        parcel.writeByte((byte) (this.resourceParsed ? 1 : 0));
        parcel.writeByte((byte) (this.visibleInList2 ? 1 : 0));
        parcel.writeInt(this.cacheVersion);
        parcel.writeString(this.imageUrl);
        parcel.writeInt(this.payFlag);
        parcel.writeInt(this.musicType);
        parcel.writeString(this.payInfo);
        parcel.writeString(this.extraData);
        // ext1 is always written as false
        parcel.writeByte((byte) 0);
        parcel.writeInt(this.payVersion);
        parcel.writeByte((byte) (this.trialFlag ? 1 : 0));
        parcel.writeByte((byte) (this.visibleFlag ? 1 : 0));
        parcel.writeByte((byte) (this.hasLyricFlag ? 1 : 0));
        parcel.writeByte((byte) (this.hasCoverFlag ? 1 : 0));
        parcel.writeInt(this.limitQuality.ordinal());
        parcel.writeInt(this.limitQualityMode.ordinal());
        parcel.writeString(this.chargeInfo);
        parcel.writeInt(this.overseasPay);
        parcel.writeString(this.overseasCopyright);
        parcel.writeLong(this.albumId);
        parcel.writeString(this.psrc);
        parcel.writeString(this.artistAlias);
        parcel.writeString(this.copyright);
        parcel.writeString(this.extraCode);
        parcel.writeLong(this.sourceId);
        // List entries only; the extra resource is written separately below.
        parcel.writeString(StringUtils.nullToEmpty(getResourceStringAll()));
        parcel.writeInt(this.starFlag);
        parcel.writeInt(this.linkRetry);
        parcel.writeInt(this.failCount);
        parcel.writeInt(this.payType);
        parcel.writeByte((byte) (this.limitFreePlayFlag ? 1 : 0));
        parcel.writeString(this.limitFreePlayLinkInfo);
        parcel.writeByte((byte) (this.streamable ? 1 : 0));
        parcel.writeInt(this.musicBindTag);
        parcel.writeString(this.limitPosition);
        parcel.writeString(this.resourceTag);
        parcel.writeString(this.sign);
        parcel.writeInt(this.musicPlayType);
        parcel.writeByte((byte) (this.needPlayCloudSource ? 1 : 0));
        parcel.writeByte((byte) (this.bestResourceFlag ? 1 : 0));
        parcel.writeString(netResourceToString());
        parcel.writeByte((byte) (this.redSong ? 1 : 0));
        parcel.writeInt(this.bitSwitch);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean canDownloadFluent() {
        return canDownload(MusicQuality.FLUENT);
    }

    /**
     * Equality follows isSameMusic, and hashCode follows computeId from the same rid, sign and
     * path fields.
     */
    @Override
    public boolean equals(Object other) {
        if ((other != null) && ((other instanceof Music))) {
            return isSameMusic((Music) other);
        }
        return false;
    }

    /**
     * On a restricted device that PlayChecker does not exempt, the restricted rule in
     * MusicStateUtils decides; otherwise the normal one does.
     */
    public boolean canDownload(MusicQuality quality) {
        if ((DeviceInfo.isRestricted()) && (!PlayChecker.isExempt())) {
            return MusicStateUtils.canDownloadRestricted(this, quality);
        }
        return MusicStateUtils.canDownload(this, quality);
    }

    public boolean isMidQualityFlag() {
        return this.midQualityFlag;
    }

    /**
     * Clears per-play counters and the trial mark, and blanks filePath when FileUtils reports it
     * invalid, so the next play does not try that file.
     */
    public void resetPlayState() {
        this.trialFlag = false;
        this.failCount = 0;
        this.linkRetry = 0;
        if (FileUtils.isInvalidPath(this.filePath)) {
            this.filePath = "";
        }
    }

    public boolean isHighQualityFlag() {
        return this.highQualityFlag;
    }

    @Override
    public int hashCode() {
        return computeId();
    }

    /**
     * Restores AUTO with UP_COMPATIBLE unless locked is set.
     */
    public void resetQuality() {
        if (this.locked) {
            return;
        }
        this.limitQuality = MusicQuality.AUTO;
        this.limitQualityMode = LimitQualityMode.UP_COMPATIBLE;
    }

    /**
     * No positive rid and no sign; the file path is not considered here.
     */
    public boolean isUnidentified() {
        return (this.musicRid <= 0L) && (TextUtils.isEmpty(this.sign));
    }

    public void resetRuntime() {
    }

    /** A song without an online id is a local file, as canFavorite in MusicUtils counts it. */
    public boolean isLocal() {
        return this.musicRid <= 0L;
    }

    /** Type 2 is a DJ radio track: no lyric, no trial and no favorite. */
    public boolean isDjRadio() {
        return this.musicType == 2;
    }

    /**
     * True when the artist text contains '&'; a null artist gives false.
     */
    public boolean isArtistMultiple() {
        return (this.artist != null) && (this.artist.contains("&"));
    }

    public void resetLimitFreeInfo() {
        this.limitFreePlayFlag = false;
        this.limitFreePlayLinkInfo = "";
    }

    public boolean isCollectedMusic() {
        return MusicStateUtils.isCollected(this);
    }

    /**
     * super.clone copies fields shallowly, then resources is rebuilt as a new ArrayList of cloned
     * entries, skipping nulls; other references such as extraResource, authInfo, payTagIndexCache
     * and extraList stay shared with the original. Returns null if cloning fails.
     */
    @Override
    public Music clone() {
        try {
            Music music = (Music) super.clone();
            if (this.resources == null) {
                return music;
            }
            music.resources = new ArrayList<NetResource>();
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource resource = iterator.next();
                if (resource == null) {
                    continue;
                }
                music.resources.add(resource.clone());
            }
            return music;
        } catch (Exception e) {
            Logger.debug("Music", " m:clone " + e.getMessage());
        }
        return null;
    }

    public boolean canPlayFluent() {
        return canPlay(MusicQuality.FLUENT);
    }

    /**
     * Empty or null text gives 0 without calling TimeUtils.
     */
    public long parseCreateTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        return TimeUtils.parseTime(time);
    }

    /**
     * Same restricted-device switch as canDownload, applied to play permission.
     */
    public boolean canPlay(MusicQuality quality) {
        if ((DeviceInfo.isRestricted()) && (!PlayChecker.isExempt())) {
            return MusicStateUtils.canPlayRestricted(this, quality);
        }
        return MusicStateUtils.canPlay(this, quality);
    }

    /**
     * When both rids are positive only they decide; otherwise a sign on a rid-less other song is
     * compared with this sign, then two non-empty file paths are compared, and two null paths
     * count as the same.
     */
    public boolean isSameMusic(Music music) {
        if (music == null) {
            return false;
        }
        if ((music.musicRid > 0L) && (this.musicRid > 0L)) {
            return music.musicRid == this.musicRid;
        }
        if ((music.musicRid <= 0L) && (music.hasSign())) {
            return music.sign.equals(this.sign);
        }
        if ((StringUtils.isNotEmpty(this.filePath)) && (StringUtils.isNotEmpty(music.filePath))) {
            return this.filePath.equals(music.filePath);
        }
        // filePath starts as "", so this case is reached only when both paths were set to null;
        // two songs with no rid, no sign and empty paths compare unequal.
        if ((this.filePath == null) && (music.filePath == null)) {
            return true;
        }
        return false;
    }

    public boolean isVipAllowed() {
        if (!VipUtils.isVipEnabled()) {
            return false;
        }
        return MusicStateUtils.getBit(this.payVersion, 3) == 1;
    }

    /**
     * Unlike isSameMusic, two empty paths compare equal here; music must not be null.
     */
    public boolean isSameFilePath(Music music) {
        if ((this.filePath != null) && (music.filePath != null)) {
            return this.filePath.equals(music.filePath);
        }
        if ((this.filePath == null) && (music.filePath == null)) {
            return true;
        }
        return false;
    }

    public boolean isFreeStreamable() {
        return MusicStateUtils.isFreeStreamable(this);
    }

    /**
     * Highest bitrate in the list, keeping the first on ties; extraResource is not considered.
     */
    public NetResource getBestResource() {
        if (this.resources == null) {
            return null;
        }
        NetResource best = null;
        try {
            for (NetResource resource : this.resources) {
                if ((best == null) || (best.bitrate < resource.bitrate)) {
                    best = resource;
                }
            }
        } catch (Exception e) {
            Logger.debug("Music", " m:getBestResource " + e.getMessage());
        }
        return best;
    }

    /**
     * Needs some VIP right and the trial mark together.
     */
    public boolean isVipTrialPlayable() {
        return (isVipAny()) && (this.trialFlag);
    }

    /**
     * Skips entries whose quality ordinal is above the limit, e.g. entries at ordinals 1 (bitrate
     * 128) and 3 (bitrate 320) with a limit at ordinal 2 return the 128 one; this depends on
     * MusicQuality constant order.
     */
    public NetResource getBestResourceAtOrBelow(MusicQuality quality) {
        if (this.resources == null) {
            return null;
        }
        NetResource best = null;
        try {
            Iterator<NetResource> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                NetResource resource = iterator.next();
                if (resource.quality.ordinal() > quality.ordinal()) {
                    continue;
                }
                if ((best == null) || (best.bitrate < resource.bitrate)) {
                    best = resource;
                }
            }
        } catch (Exception e) {
            Logger.debug("Music", " m:getBestResource " + e.getMessage());
        }
        return best;
    }

    public boolean isDolbyFlag() {
        return this.dolbyFlag;
    }


    public int getBitrate() {
        return this.bitrate;
    }


    public boolean isHiResFlag() {
        return this.hiResFlag;
    }

    public int getPayFlag() {
        return this.payFlag;
    }

    public boolean isNeedPlayCloudSource() {
        return this.needPlayCloudSource;
    }

    /**
     * Lazily stamps the current time text when empty, so the first read fixes the value.
     */
    public String getCreateTimeText() {
        if (TextUtils.isEmpty(this.createTimeText)) {
            this.createTimeText = StringUtils.nullToEmpty(TimeUtils.currentTimeText());
        }
        return this.createTimeText;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * On first use takes the player's quality value: a positive value maps through QualityFactory,
     * zero or less falls back to FLUENT; the result stays cached until setCurPlayQuality replaces
     * it.
     */
    public MusicQuality getCurPlayQuality() {
        if (this.curPlayQuality == null) {
            int playQuality = PlayerManager.getInstance().getPlayQuality();
            if (playQuality > 0) {
                this.curPlayQuality = QualityFactory.fromValue(playQuality);
            } else {
                this.curPlayQuality = MusicQuality.FLUENT;
            }
        }
        return this.curPlayQuality;
    }

    // Parses "quality.bitrate.format.size;" entries as written by getResourceStringAll().
    public int parseResources(String resourceString) {
        // Returns how many entries addResource accepted; items that are empty or do not have
        // exactly four dot-separated parts are skipped, and a number that fails to parse drops
        // only its own item.
        if (TextUtils.isEmpty(resourceString)) {
            return 0;
        }
        String[] items = StringUtils.split(resourceString, ';');
        int count = 0;
        try {
            for (String item : items) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                String[] parts = StringUtils.split(item, '.');
                if (parts.length == 4) {
                    MusicQuality quality = MusicQuality.fromCode(parts[0]);
                    MusicFormat format = MusicFormat.fromCode(parts[2]);
                    // FLUENT entries with a NONE format are dropped; any other quality, or FLUENT
                    // with a real format, is kept.
                    if ((quality != MusicQuality.FLUENT) || (!MusicFormat.NONE.equals(format))) {
                        try {
                            int bitrate = StringUtils.parseInt(parts[1]);
                            int size = StringUtils.parseInt(parts[3]);
                            if (addResource(new NetResource(quality, bitrate, format, size))) {
                                count++;
                            }
                        } catch (Exception e) {
                            Logger.debug("Music", " m:getResourceStringForDatabase " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // a malformed entry stops parsing; resources added so far are kept
        }
        return count;
    }

    public String getPayInfo() {
        return payInfo;
    }

    // Parses "level,bitrate,format,size;" entries where size may carry a KB, MB or B suffix.
    public int parseQukuResources(String resourceString) {
        if (TextUtils.isEmpty(resourceString)) {
            return 0;
        }
        String[] items = StringUtils.split(resourceString, ';');
        String dolbyLevel;
        // One Dolby level is chosen for the whole string by first match in the order dd6, dd4,
        // dd7, so a string listing both dd4 and dd6 keeps only the dd6 entries.
        if (resourceString.contains("dd6")) {
            dolbyLevel = "dd6";
        } else if (resourceString.contains("dd4")) {
            dolbyLevel = "dd4";
        } else if (resourceString.contains("dd7")) {
            dolbyLevel = "dd7";
        } else {
            dolbyLevel = "";
        }
        int count = 0;
        try {
            for (String item : items) {
                String[] parts = StringUtils.split(item, ',');
                if (parts.length != 4) {
                    continue;
                }
                String level = StringUtils.trim(parts[0]);
                String bitrateText = StringUtils.trim(parts[1]);
                String formatText = StringUtils.trim(parts[2]);
                String sizeText = StringUtils.trim(parts[3]);

                MusicQuality quality = MusicQuality.fromName(level);
                if (quality == null) {
                    continue;
                }
                boolean accepted;
                // With DB support, levels without "dd" pass and only the chosen Dolby level passes
                // among the rest; without it, any level naming dd4, dd6 or dd7 is dropped.
                if (DeviceUtils2.isDbQualitySupported()) {
                    accepted = (!level.contains("dd")) || (level.equals(dolbyLevel));
                } else {
                    accepted = (!level.contains("dd4")) && (!level.contains("dd6")) && (!level.contains("dd7"));
                }
                if (!accepted) {
                    continue;
                }

                // A non-numeric bitrate becomes 0 instead of skipping the item.
                int bitrate;
                if (StringUtils.isNumeric(bitrateText)) {
                    bitrate = StringUtils.parseInt(bitrateText);
                } else {
                    bitrate = 0;
                }

                MusicFormat format = MusicFormat.fromName(formatText);
                float size;
                // The unit must follow at least one character; "300KB" gives 307200 bytes and
                // "2.5MB" gives 2621440. KB and MB are tested before B because both end in B, and
                // a size with no unit becomes 0.
                if (sizeText.toUpperCase().indexOf("KB") > 0) {
                    String number = sizeText.replaceAll("(?i)kb", "");
                    try {
                        size = StringUtils.parseFloat(number) * 1024.0F;
                    } catch (Exception e) {
                        Logger.debug("Music", " m:parseResourceStringFromQuku1 " + e.getMessage());
                        size = 0.0F;
                    }
                } else if (sizeText.toUpperCase().indexOf("MB") > 0) {
                    String number = sizeText.replaceAll("(?i)mb", "");
                    try {
                        size = StringUtils.parseFloat(number) * 1024.0F * 1024.0F;
                    } catch (Exception e) {
                        Logger.debug("Music", " m:parseResourceStringFromQuku2 " + e.getMessage());
                        size = 0.0F;
                    }
                } else if (sizeText.toUpperCase().indexOf("B") > 0) {
                    String number = sizeText.replaceAll("(?i)b", "");
                    try {
                        size = StringUtils.parseFloat(number);
                    } catch (Exception e) {
                        Logger.debug("Music", " m:parseResourceStringFromQuku3 " + e.getMessage());
                        size = 0.0F;
                    }
                } else {
                    size = 0.0F;
                }
                // The float size is truncated to int here.
                if (addResource(new NetResource(quality, bitrate, format, (int) size))) {
                    count++;
                }
            }
        } catch (Exception e) {
            // a malformed entry stops parsing; resources added so far are kept
        }
        return count;
    }

    public synchronized String getCacheKey() {
        return this.cacheKey;
    }

    /**
     * Uses the same device flag as the parcel constructor to choose the layout.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (DeviceUtils2.useNewParcelFormat()) {
            writeToParcelCurrent(out, flags);
        } else {
            writeToParcelCompat(out, flags);
        }
    }

    /**
     * An unset key is rebuilt as a hash of a fixed text followed by payFlag's decimal digits, so
     * songs with the same payFlag share a key; locking is reentrant, so the nested synchronized
     * calls are fine.
     */
    public synchronized String getOrCreateCacheKey() {
        String key = getCacheKey();
        if (TextUtils.isEmpty(key)) {
            key = Hasher.hash("kuwo" + getPayFlag());
            setCacheKey(key);
        }
        return key;
    }

    public String getFeeType() {
        return this.feeType;
    }

    /**
     * Starred songs: bookvip 1 gives 1, song or album 1 gives 2, otherwise 0. Other songs:
     * fluent-playable gives 0, vip 1 gives 3, song or album 1 gives 4, and when neither is set the
     * previous payType stays. An empty feeType gives 0 and unparsable JSON leaves payType
     * unchanged in both branches.
     */
    public void refreshPayType() {
        if (this.starFlag == 1) {
            if (!TextUtils.isEmpty(this.feeType)) {
                try {
                    JSONObject jsonObject = new JSONObject(this.feeType);
                    int bookVip = jsonObject.optInt("bookvip");
                    int song = jsonObject.optInt("song");
                    int album = jsonObject.optInt("album");
                    if (bookVip == 1) {
                        this.payType = 1;
                        return;
                    }
                    if ((song == 1) || (album == 1)) {
                        this.payType = 2;
                        return;
                    }
                    this.payType = 0;
                    return;
                } catch (Exception e) {
                    Logger.debug("Music", " m:refreshPayType1 " + e.getMessage());
                    return;
                }
            }
            this.payType = 0;
            return;
        }
        if (canPlayFluent()) {
            this.payType = 0;
            return;
        }
        if (!TextUtils.isEmpty(this.feeType)) {
            try {
                JSONObject jsonObject = new JSONObject(this.feeType);
                int vip = jsonObject.optInt("vip");
                int song = jsonObject.optInt("song");
                int album = jsonObject.optInt("album");
                if (vip == 1) {
                    this.payType = 3;
                    return;
                }
                if ((song == 1) || (album == 1)) {
                    this.payType = 4;
                }
                return;
            } catch (Exception e) {
                Logger.debug("Music", " m:refreshPayType2 " + e.getMessage());
                return;
            }
        }
        this.payType = 0;
    }

    /**
     * Columns must exist except resource and createtime, which are guarded; a missing column makes
     * getColumnIndex return -1, the read throws, the error is logged and false is returned with
     * the fields already read kept.
     */
    public boolean loadFromDatabase(Cursor cursor) {
        try {
            setId(cursor.getLong(cursor.getColumnIndex("id")));
            this.musicRid = cursor.getLong(cursor.getColumnIndex("rid"));
            this.name = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("name")));
            this.artist = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("artist")));
            this.artistId = cursor.getLong(cursor.getColumnIndex("artistid"));
            this.album = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("album")));
            this.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            this.hasMv = (cursor.getInt(cursor.getColumnIndex("hasmv")) > 0);
            this.ext1Flag = (cursor.getInt(cursor.getColumnIndex("ext1")) > 0);
            this.mvQuality = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("mvquality")));
            this.kalaOkFlag = cursor.getInt(cursor.getColumnIndex("haskalaok"));
            this.downloadSize = cursor.getInt(cursor.getColumnIndex("downsize"));
            this.downloadQuality = MusicQuality.fromName(cursor.getString(cursor.getColumnIndex("downquality")));
            this.filePath = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("filepath")));
            this.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
            this.fileFormat = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("fileformat")));
            this.source = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("source")));
            this.payVersion = cursor.getInt(cursor.getColumnIndex("tpay"));
            this.overseasCopyright = cursor.getString(cursor.getColumnIndex("oversea_copyright"));
            this.overseasPay = cursor.getInt(cursor.getColumnIndex("oversea_pay"));
            this.musicType = cursor.getInt(cursor.getColumnIndex("musictype"));
            this.albumId = cursor.getInt(cursor.getColumnIndex("albumid"));
            this.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
            this.playPay = cursor.getString(cursor.getColumnIndex("playPay"));
            this.overseasPlayPay = cursor.getString(cursor.getColumnIndex("overseasPlayPay"));
            this.downloadPay = cursor.getString(cursor.getColumnIndex("downloadPay"));
            this.overseasDownloadPay = cursor.getString(cursor.getColumnIndex("overseasDownloadPay"));
            this.payTagIndex = cursor.getString(cursor.getColumnIndex("paytagindex"));
            this.starFlag = cursor.getInt(cursor.getColumnIndex("isstar"));
            // Any nonzero tpay marks the song as trial.
            if (this.payVersion != 0) {
                this.trialFlag = true;
            }
            if (cursor.getColumnIndex("resource") >= 0) {
                parseResources(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("resource"))));
            }
            if (cursor.getColumnIndex("createtime") >= 0) {
                String createTime = cursor.getString(cursor.getColumnIndex("createtime"));
                this.createTimeMillis = parseCreateTime(createTime);
                this.createTimeText = StringUtils.nullToEmpty(createTime);
            } else {
                this.createTimeText = "";
            }
            this.payFlag = cursor.getInt(cursor.getColumnIndex("payflag"));
            this.limitQualityMode = LimitQualityMode.fromValue(cursor.getInt(cursor.getColumnIndex("limitQualityMode")));
            int value = cursor.getInt(cursor.getColumnIndex("limitQuality"));
            // An ordinal outside AUTO..HIRES falls back to AUTO instead of indexing values().
            if ((value > MusicQuality.HIRES.ordinal()) || (value < MusicQuality.AUTO.ordinal()))
                this.limitQuality = MusicQuality.AUTO;
            else {
                this.limitQuality = MusicQuality.values()[value];
            }
            // Runs after the pay, quality and payflag columns are loaded and before psrc, feetype
            // and sign are read; moving it changes which of this row's values it sees.
            this.payInfo = MusicStateUtils.buildPayInfo(this);
            this.psrc = cursor.getString(cursor.getColumnIndex("psrc"));
            this.feeType = cursor.getString(cursor.getColumnIndex("feetype"));
            this.limitFreePlayLinkInfo = cursor.getString(cursor.getColumnIndex("mLimitFreePlayLinkInfo"));
            this.limitFreePlayFlag = (!TextUtils.isEmpty(this.limitFreePlayLinkInfo));
            this.limitPosition = cursor.getString(cursor.getColumnIndex("mLimitPosition"));
            this.sign = cursor.getString(cursor.getColumnIndex("sign"));
            this.downloadCloud = (cursor.getInt(cursor.getColumnIndex("downloadcloud")) == 1);
            // Needing the cloud source is derived from the stored sign, not stored itself.
            this.needPlayCloudSource = hasSign();
            this.dataSource = "dataBase";
            this.musicBindTag = cursor.getInt(cursor.getColumnIndex("musicBindTag"));
            this.redSong = (cursor.getInt(cursor.getColumnIndex("isRedSong")) == 1);
            this.bitSwitch = cursor.getInt(cursor.getColumnIndex("bitSwitch"));
            // Pay data was reloaded, so any previous cache key is dropped.
            this.cacheKey = "";
            return true;
        } catch (Exception e) {
            Logger.error("Music", " m:getInfoFromDatabase ", e);
        }
        return false;
    }

    /**
     * Logs only when a source text is given; the bitrate is stored either way.
     */
    public void setBitrate(int bitrate, String sources) {
        if (!TextUtils.isEmpty(sources)) {
            Logger.info("Music", "setBitrate src:" + sources + ",bitrate:" + bitrate);
        }
        this.bitrate = bitrate;
    }

    /**
     * Parcels and rows keep these as ordinals, so constant order is part of the stored format.
     */
    public static enum LimitQualityMode {
        UP_COMPATIBLE, EXACT, DOWN_COMPATIBLE;

        /**
         * Out-of-range values fall back to UP_COMPATIBLE, e.g. 1 gives EXACT and 5 gives
         * UP_COMPATIBLE.
         */
        public static LimitQualityMode fromValue(int value) {
            if ((value <= DOWN_COMPATIBLE.ordinal()) && (value >= UP_COMPATIBLE.ordinal()))
                return values()[value];
            return UP_COMPATIBLE;
        }
    }


    /**
     * Whether the song's local file has been checked and what was found; new songs start at
     * NOT_CHECK.
     */
    public static enum LocalFileState {
        NOT_CHECK, EXIST, NOT_EXIST;
    }
}
