/*
 * Describes one server file of a song by its quality, bitrate, format and size. It adds quick
 * tests for the quality tiers, plus value-style copying, equality and hashing over those four
 * values.
 */
package cn.zenrevik.base.bean;

import java.util.Objects;

/**
 * One file of a song that the server offers: its quality, bitrate (kbps), format and size in
 * bytes. type is the same value as format.
 */
public class NetResource implements Cloneable {
    public MusicQuality quality;
    public int bitrate;
    public MusicFormat format;
    public MusicFormat type;
    public int size;

    public NetResource(MusicQuality quality, int bitrate, MusicFormat format, int size) {
        this.quality = quality;
        this.bitrate = bitrate;
        this.format = format;
        this.type = format;
        this.size = size;
    }

    /** Premium files (master, panoramic and 5.1 sound), kept apart from the regular ones. */
    public boolean isExtraResource() {
        return quality == MusicQuality.ZPLY || quality == MusicQuality.ZPGA501 || quality == MusicQuality.AR501;
    }

    public boolean isLowQuality() {
        return quality == MusicQuality.FLUENT;
    }

    public boolean isMidQuality() {
        return quality == MusicQuality.HIGHQUALITY;
    }

    public boolean isHighQuality() {
        return quality == MusicQuality.PERFECT;
    }

    public boolean isAac() {
        return format == MusicFormat.AAC;
    }

    public boolean isHiRes() {
        return quality == MusicQuality.HIRES;
    }

    public boolean isDolby() {
        return quality == MusicQuality.DB;
    }

    @Override
    public NetResource clone() {
        // The copy is built through the constructor, so its type is taken from format even if type
        // was changed on the original.
        return new NetResource(quality, bitrate, format, size);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetResource)) return false;
        NetResource that = (NetResource) o;
        // Two resources are equal when quality, bitrate, format and size all match, and type is
        // ignored; hashCode hashes the same four values, so the two agree.
        return bitrate == that.bitrate && size == that.size && quality == that.quality && format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(quality, bitrate, format, size);
    }

    @Override
    public String toString() {
        // Uses the enum names, not the lower-case codes: PERFECT, 320, MP3, 9000000 gives
        // "PERFECT.320.MP3.9000000".
        return quality + "." + bitrate + "." + format + "." + size;
    }
}
