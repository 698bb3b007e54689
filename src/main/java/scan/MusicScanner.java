/*
 * Each startScan runs its scan on a new thread. The folders are walked into a list of audio files,
 * MediaStore is read once into a map keyed by path, and the files become songs in pages of 50,
 * each page posted to the callback through a main-thread Handler. startScan sets the scanning flag
 * and only the final main-thread post clears it, so a second startScan is ignored until
 * onScanFinished has been delivered. cancelScan only sets a flag, which the walk and the paging
 * loop check.
 */
package scan;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.FileUtils;
import logging.Logger;
import pref.AppContextHolder;

/**
 * Finds the music files under storage folders. Files are found by walking the folders; their
 * titles, artists, albums and durations come from the platform's MediaStore where it knows the
 * file, else the title is the file name. Results are handed over page by page on the main thread.
 */
public class MusicScanner {

    /** Told of a scan's start, of each page of songs found, and of its end with every song found. */
    public interface Callback {
        void onScanStart();

        /**
         * Called once per page in page order, with currPage counting from 1; this class always
         * passes canceled as false.
         */
        void onScanProgress(boolean canceled, int currPage, int totalPage, ArrayList<Music> musics);

        void onScanFinished(boolean canceled, int total, int totalPage, ArrayList<Music> musics);
    }

    private static final String TAG = "MusicScanner";
    private static final int PAGE_SIZE = 50;
    private static final String[] AUDIO_EXTENSIONS = {
            "mp3", "flac", "ape", "wav", "aac", "m4a", "ogg", "wma", "amr", "mp2", "opus"
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean scanning;
    /**
     * Each startScan resets this flag, and the scan thread reads it between folders and between
     * pages, so a cancel takes effect at the next check, never in the middle of a page.
     */
    private volatile boolean canceled;

    public boolean isScanning() {
        return scanning;
    }

    public void cancelScan() {
        canceled = true;
    }

    /**
     * Scans paths on a thread of its own (their subfolders too when deep), leaving out the folders
     * in excluded. Does nothing while a scan runs.
     */
    public synchronized void startScan(final List<String> paths, final boolean deep, final Callback callback,
                                       final List<String> excluded) {
        if (scanning) {
            return;
        }
        scanning = true;
        canceled = false;
        new Thread(() -> scan(paths, deep, callback, excluded), TAG).start();
    }

    private void scan(List<String> paths, boolean deep, Callback callback, List<String> excluded) {
        main.post(callback::onScanStart);
        ArrayList<File> files = new ArrayList<>();
        // A RuntimeException during the walk ends the walk, but the files found so far are still
        // paged and reported.
        try {
            if (paths != null) {
                for (String path : paths) {
                    if (path != null) {
                        collect(new File(path), deep, excluded, files);
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "scan failed", e);
        }
        Map<String, Music> known = readMediaStore();
        // This is ceiling division: 120 files give (120 + 49) / 50 = 3 pages with 20 on the last,
        // and no files give 0 pages, so only onScanFinished is called.
        final int totalPage = (files.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        final ArrayList<Music> all = new ArrayList<>();
        // Cancelling stops before the next page; pages already posted stay in all and are reported
        // at the end with canceled true.
        for (int page = 0; page < totalPage && !canceled; page++) {
            final ArrayList<Music> musics = new ArrayList<>();
            for (File file : files.subList(page * PAGE_SIZE, Math.min(files.size(), (page + 1) * PAGE_SIZE))) {
                // Songs are matched to MediaStore by absolute path, and files it does not know get
                // only their file name, size and format.
                Music music = known.get(file.getAbsolutePath());
                musics.add(music != null ? music : fromFile(file));
            }
            all.addAll(musics);
            final int currPage = page + 1;
            main.post(() -> callback.onScanProgress(false, currPage, totalPage, musics));
        }
        // The flag is read once so that the log line and the posted callback agree even if
        // cancelScan is called afterwards.
        final boolean wasCanceled = canceled;
        Logger.info(TAG, "scan finished, songs:" + all.size() + " canceled:" + wasCanceled);
        main.post(() -> {
            scanning = false;
            callback.onScanFinished(wasCanceled, all.size(), totalPage, all);
        });
    }

    private void collect(File dir, boolean deep, List<String> excluded, List<File> out) {
        if (canceled || isExcluded(dir.getAbsolutePath(), excluded)) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders whose name starts with a dot are skipped, and when deep is false only
                // the files directly in the given folder are taken.
                if (deep && !child.getName().startsWith(".")) {
                    collect(child, true, excluded, out);
                }
            } else if (isAudio(child.getName()) && child.length() > 0) {
                out.add(child);
            }
        }
    }

    private static boolean isExcluded(String path, List<String> excluded) {
        if (excluded == null) {
            return false;
        }
        for (String folder : excluded) {
            // A folder excludes itself and, as FileUtils.isUnderPath decides, the paths under it;
            // null or empty entries exclude nothing.
            if (folder != null && !folder.isEmpty() && (path.equals(folder) || FileUtils.isUnderPath(folder, path))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAudio(String name) {
        String ext = FileUtils.getExtension(name).toLowerCase(Locale.ROOT);
        for (String audio : AUDIO_EXTENSIONS) {
            if (audio.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private static Music fromFile(File file) {
        Music music = new Music();
        music.filePath = file.getAbsolutePath();
        music.name = FileUtils.getNameWithoutExtension(file.getName());
        music.fileSize = file.length();
        music.fileFormat = FileUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT);
        return music;
    }

    /** The audio files MediaStore knows, by path, as songs with their tags. */
    private static Map<String, Music> readMediaStore() {
        Map<String, Music> musics = new HashMap<>();
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return musics;
        }
        String[] columns = {
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION
        };
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                Music music = fromFile(file);
                String title = cursor.getString(1);
                if (title != null && !title.isEmpty()) {
                    music.name = title;
                }
                String artist = cursor.getString(2);
                // MediaStore.UNKNOWN_STRING marks a missing tag, so such a value leaves the field
                // unset.
                if (artist != null && !MediaStore.UNKNOWN_STRING.equals(artist)) {
                    music.artist = artist;
                }
                String album = cursor.getString(3);
                if (album != null && !MediaStore.UNKNOWN_STRING.equals(album)) {
                    music.album = album;
                }
                // MediaStore gives the duration in milliseconds; integer division gives whole
                // seconds, so 215700 becomes 215.
                music.duration = (int) (cursor.getLong(4) / 1000);
                musics.put(file.getAbsolutePath(), music);
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "MediaStore not readable: " + e.getMessage());
        }
        return musics;
    }
}
