package cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.StreamUtils;
import hash.Hasher;
import pref.AppContextHolder;

/**
 * Keeps short-lived data (responses, ad counters, pictures) in files of the app's cache folder, one
 * folder per category. Each file starts with the time it expires (8 bytes), then the data.
 */
public final class CacheManager {

    /** Removes a file or folder of the cache. */
    public interface Deleter {
        void delete(String path);
    }

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private File root() {
        return new File(AppContextHolder.getContext().getCacheDir(), "kwcache");
    }

    private File dir(String category) {
        return new File(root(), category);
    }

    private File file(String category, String key) {
        return new File(dir(category), Hasher.hash(key));
    }

    /** Stores value under key for lifetime times lifetimeUnit seconds. */
    public synchronized boolean write(String category, int lifetime, int lifetimeUnit, String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        File file = file(category, key);
        file.getParentFile().mkdirs();
        long expires = System.currentTimeMillis() + 1000L * lifetime * lifetimeUnit;
        try (OutputStream out = new FileOutputStream(file)) {
            StreamUtils.writeValue(out, expires);
            out.write(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /** The data under key, expired or not; null when there is none. */
    public synchronized byte[] read(String category, String key) {
        File file = key == null ? null : file(category, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            StreamUtils.readValue(in);
            byte[] data = new byte[(int) Math.max(0, file.length() - 8)];
            int total = 0;
            int n;
            while (total < data.length && (n = in.read(data, total, data.length - total)) > 0) {
                total += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public String getString(String category, String key) {
        byte[] data = read(category, key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private synchronized long expiresAt(String category, String key) {
        File file = key == null ? null : file(category, key);
        if (file == null || !file.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(file)) {
            return StreamUtils.readValue(in);
        } catch (IOException e) {
            return -1;
        }
    }

    /** True when there is no data under key, or its time is over. */
    public boolean isExpired(String category, String key) {
        return expiresAt(category, key) <= System.currentTimeMillis();
    }

    public boolean isOutOfDate(String category, String key) {
        return isExpired(category, key);
    }

    public boolean isOutFile(String category, String key) {
        return isExpired(category, key);
    }

    /** True when current data is kept under key. */
    public boolean contains(String category, String key) {
        return !isExpired(category, key);
    }

    public boolean hasKey(String category, String key) {
        return contains(category, key);
    }

    public synchronized void delete(String category, String key) {
        if (key != null) {
            file(category, key).delete();
        }
    }

    public void remove(String category, String key) {
        delete(category, key);
    }

    /** Bytes kept in the category. */
    public long getSize(String category) {
        return FileUtils.getFolderSize(dir(category).getPath());
    }

    public void clear(String category) {
        clear(category, FileUtils::delete);
    }

    /** Hands the category's folder to deleter. */
    public synchronized void clear(String category, Deleter deleter) {
        deleter.delete(dir(category).getPath());
    }

    /** Deletes every category. */
    public synchronized void clearAll() {
        FileUtils.delete(root().getPath());
    }
}
