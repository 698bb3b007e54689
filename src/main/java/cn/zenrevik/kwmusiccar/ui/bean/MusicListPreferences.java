/*
 * Holds the display options for one song list, all flags plus a left margin and a sort type, and
 * passes them between components as a Parcelable. Setters return the same instance so options can
 * be chained as the caller builds them. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them: each boolean as one byte, where any nonzero byte is true, and
 * marginLeft and sortType as ints. The default left margin is read from the app's dimension
 * resources whenever an instance is constructed.
 */
package cn.zenrevik.kwmusiccar.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class MusicListPreferences implements Parcelable {
    /**
     * Required by the Parcelable contract; createFromParcel goes through the protected parcel
     * constructor, and newArray only allocates an empty array.
     */
    public static final Creator<MusicListPreferences> CREATOR = new Creator<MusicListPreferences>() {
        @Override
        public MusicListPreferences createFromParcel(Parcel in) {
            return new MusicListPreferences(in);
        }

        @Override
        public MusicListPreferences[] newArray(int size) {
            return new MusicListPreferences[size];
        }
    };
    private boolean showNumber = false;
    private boolean showCheckbox = false;
    private boolean showTitle = false;
    /**
     * Field initializers run for both constructors, so even unparceling needs KwApp.getInstance()
     * to return an instance; the parcel constructor then overwrites this value with the written
     * one.
     */
    private int marginLeft = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_margin_left);
    private boolean showDivider = true;
    private boolean showSubtitle = true;
    private boolean showBadge = false;
    private boolean showCover = false;
    private boolean showDuration = false;
    private boolean showRank = true;
    private boolean allowEdit = false;
    private boolean showCount = false;
    private boolean showLike = false;
    private boolean shuffle = false;
    /**
     * Stays 0 unless setSortType or a parcel gives another value.
     */
    private int sortType = 0;

    public MusicListPreferences() {
    }

    /**
     * Must read in the same order and with the same widths as writeToParcel; one skipped or extra
     * read shifts every later field.
     */
    protected MusicListPreferences(Parcel in) {
        showNumber = in.readByte() != 0;
        showCheckbox = in.readByte() != 0;
        showTitle = in.readByte() != 0;
        marginLeft = in.readInt();
        showDivider = in.readByte() != 0;
        showSubtitle = in.readByte() != 0;
        showBadge = in.readByte() != 0;
        showCover = in.readByte() != 0;
        showDuration = in.readByte() != 0;
        showRank = in.readByte() != 0;
        allowEdit = in.readByte() != 0;
        showCount = in.readByte() != 0;
        // shuffle comes before showLike here and in writeToParcel; swapping one side only would
        // silently exchange the two flags.
        shuffle = in.readByte() != 0;
        showLike = in.readByte() != 0;
        sortType = in.readInt();
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getSortType() {
        return sortType;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public boolean isShowLike() {
        return showLike;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public boolean isShowDuration() {
        return showDuration;
    }

    public boolean isShowCover() {
        return showCover;
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isShowRank() {
        return showRank;
    }

    /**
     * Returns this so calls chain, for example new
     * MusicListPreferences().setShowTitle(true).setAllowEdit(true).
     */
    public MusicListPreferences setShowCount(boolean showCount) {
        this.showCount = showCount;
        return this;
    }

    public MusicListPreferences setShowLike(boolean showLike) {
        this.showLike = showLike;
        return this;
    }

    public MusicListPreferences setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
        return this;
    }

    public MusicListPreferences setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public MusicListPreferences setSortType(int sortType) {
        this.sortType = sortType;
        return this;
    }

    public MusicListPreferences setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        return this;
    }

    public MusicListPreferences setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
        return this;
    }

    public MusicListPreferences setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Booleans go out as 1 or 0 so the reader's nonzero test gets back the same value.
        parcel.writeByte(this.showNumber ? (byte) 1 : 0);
        parcel.writeByte(this.showCheckbox ? (byte) 1 : 0);
        parcel.writeByte(this.showTitle ? (byte) 1 : 0);
        parcel.writeInt(this.marginLeft);
        parcel.writeByte(this.showDivider ? (byte) 1 : 0);
        parcel.writeByte(this.showSubtitle ? (byte) 1 : 0);
        parcel.writeByte(this.showBadge ? (byte) 1 : 0);
        parcel.writeByte(this.showCover ? (byte) 1 : 0);
        parcel.writeByte(this.showDuration ? (byte) 1 : 0);
        parcel.writeByte(this.showRank ? (byte) 1 : 0);
        parcel.writeByte(this.allowEdit ? (byte) 1 : 0);
        parcel.writeByte(this.showCount ? (byte) 1 : 0);
        parcel.writeByte(this.shuffle ? (byte) 1 : 0);
        parcel.writeByte(this.showLike ? (byte) 1 : 0);
        // Written last, so it is also read last.
        parcel.writeInt(this.sortType);
    }

}
