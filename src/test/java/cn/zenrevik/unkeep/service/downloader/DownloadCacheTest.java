/*
 * Tests DownloadCache lookups over files written with its naming scheme in PathUtil.getDir(7),
 * after setUp points the path at a fresh temporary folder. The first test writes finished, trial
 * and partial play caches for song 42 and checks which file each kind and quality query picks. The
 * second follows a temporary trial download to its saved name and then checks the per-song record
 * of finished downloads.
 */
package cn.zenrevik.unkeep.service.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.H5Reporter;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.service.DownloadProxy.DownType;
import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Before
    public void setUp() {
        // Sets the application context and a per-test root path before any cache call.
        // TemporaryFolder is new for each test, so every test starts with no cached files.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        H5Reporter.setPath(root.getRoot().getPath());
    }

    private static String write(String path, int length) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[length]);
        }
        return path;
    }

    @Test
    public void playCachesAreFoundByKindAndQuality() throws IOException {
        // The names are: optional "try_" for trial copies, "cache_", the rid, the bitrate, an
        // optional "tag", the format, then "song" for finished files or "dat" for partial ones.
        String dir = PathUtil.getDir(7);
        String perfect = write(dir + "cache_42.320.mp3.song", 10);
        write(dir + "cache_42.128.mp3.song", 10);
        String trial = write(dir + "try_cache_42.128.mp3.song", 10);
        String part = write(dir + "cache_42.1000.tag.flac.dat", 5);

        // A HIGHQUALITY request returns the 320 file reported as PERFECT, so a better cached
        // quality serves a lower request. LOSSLESS finds nothing because no finished flac exists.
        DownloadCache.CacheInfo best = DownloadCache.findCache(DownType.PLAY, false, MusicQuality.HIGHQUALITY, 42);
        assertEquals(perfect, best.path);
        assertEquals(MusicQuality.PERFECT.ordinal(), best.format);
        assertNull(DownloadCache.findCache(DownType.PLAY, false, MusicQuality.LOSSLESS, 42));
        assertEquals(trial, DownloadCache.findCache(DownType.PLAY, true, MusicQuality.AUTO, 42).path);
        // The partial 1000 flac file answers a LOSSLESS request but not a PERFECT one.
        assertEquals(part, DownloadCache.getPartFilePath(DownType.PLAY, false, MusicQuality.LOSSLESS, 42));
        assertNull(DownloadCache.getPartFilePath(DownType.PLAY, false, MusicQuality.PERFECT, 42));
        // All four files for rid 42 are listed, whether finished, trial or partial.
        assertEquals(4, DownloadCache.getCachedPaths(42).size());
    }

    @Test
    public void finishedTempFileKeepsItsSongAndDownloadsAreIndexed() throws IOException {
        String dir = PathUtil.getDir(7);
        String temp = write(dir + "try_cache_7.128.tag.mp3.dat", 20);
        Music music = new Music();
        music.musicRid = 7;
        music.failCount = 30;
        music.linkRetry = 60;
        // Stores the song's counters against the temp path so they survive the move;
        // getTryPlayMusic later returns them for rid 7.
        DownloadCache.attachMusicInfo(temp, music);

        String saved = dir + "try_cache_7.128.mp3.song";
        assertTrue(DownloadCache.moveTempFile2SavePath(temp, saved));
        Music trial = DownloadCache.getTryPlayMusic(7);
        assertEquals(30, trial.failCount);
        assertEquals(60, trial.linkRetry);
        // The old temp path still resolves to where the file was saved.
        assertEquals(saved, DownloadCache.getLastPlayPath(temp));

        String song = write(root.getRoot() + "/song.flac", 40);
        // Records a finished download of rid 7 at bitrate 1000, outside the cache folder. Once
        // that file is deleted, the entry is no longer returned.
        DownloadCache.saveCacheEntry(7, 1000, song);
        assertEquals(song, DownloadCache.findFinishedCache(7, 0).path);
        assertEquals(1000, DownloadCache.getDownloadBitrate(7));
        new File(song).delete();
        assertNull(DownloadCache.findCacheEntry(7, 0));
    }
}
