package cn.zenrevik.base.util;

public final class RandomUtils {

    private RandomUtils() {
    }

    /** The highest bitCount bits of value as a non-negative number; 0 for a bitCount of 0. */
    public static int takeUpperBits(int value, int bitCount) {
        return (value >>> (32 - bitCount)) & (-bitCount >> 31);
    }

    /**
     * The folder of id without a trailing '/', for files that must be found again under the same
     * name (DeviceInfo keeps the device id there).
     */
    public static String getDirWithoutSlash(int id) {
        String dir = PathUtil.getDir(id);
        return dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
    }
}
