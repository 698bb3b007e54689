/*
 * Tests a client session against a local JDK HttpServer that serves a fixed ten-byte body on
 * /song. The server honours a Range header by sending the tail from the given offset with status
 * 206, and sends the whole body with 200 otherwise. Each test gets a fresh server on a free
 * loopback port, and url is rebuilt from the port actually bound. One test covers a plain get and
 * an unparsable address. The other resumes a file download at offset 4 and waits on a latch that
 * the finish and failure callbacks release.
 */
package cn.zenrevik.base.http.ok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.http.HttpResult;
import http.HttpTask;
import net.jalvovia.DownloadTask;
import network.DownloadListener2;
import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class OkHttpSessionTest {
    /**
     * Ten ASCII bytes; every body and file check compares against this array.
     */
    private static final byte[] SONG = "0123456789".getBytes(StandardCharsets.US_ASCII);
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS pick a free port, so tests never clash on a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // The regex keeps only the first number of "bytes=N-…": "bytes=4-" gives 4, and no
            // header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // For from = 4, part is "456789", six bytes.
            byte[] part = java.util.Arrays.copyOfRange(SONG, from, SONG.length);
            // The declared length is that of the tail, so a resume from 4 announces 6 bytes, not
            // 10.
            exchange.sendResponseHeaders(range == null ? 200 : 206, part.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(part);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReturnsBodyAndStatus() {
        HttpResult result = new OkHttpSession().get(url);
        assertTrue(result.isOk());
        assertEquals(200, result.code);
        assertArrayEquals(SONG, result.data);

        // An unparsable address comes back as a result with code 1001, not as an exception.
        HttpResult bad = new OkHttpSession().get("not a url");
        assertFalse(bad.isSuccess());
        assertEquals(1001, bad.code);
    }

    /** The start reaches the listener's start call, and neither its abort nor its error call. */
    @Test
    public void fileDownloadResumesFromTheStartPosition() throws Exception {
        File file = File.createTempFile("song", ".tmp");
        // The file already holds the first four bytes, so appending the tail from offset 4 yields
        // the whole SONG.
        Files.write(file.toPath(), "0123".getBytes(StandardCharsets.US_ASCII));
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger total = new AtomicInteger();
        AtomicInteger abortsAndErrors = new AtomicInteger();
        OkHttpSession session = new OkHttpSession();
        session.setHandler(null);
        // The start position 4 equals the file's current length.
        session.asyncGetFile(url, file.getPath(), 4, -1, CommandWord.CDN_PLAY, new DownloadListener2() {
            @Override
            public void onHttpStart(DownloadTask task, int totalSize, HttpResult result) {
                total.set(totalSize);
            }

            @Override
            public void onDownloadAborted(DownloadTask task, int reason, HttpResult result) {
                abortsAndErrors.incrementAndGet();
            }

            @Override
            public void onError(DownloadTask task, int code, HttpResult result) {
                abortsAndErrors.incrementAndGet();
            }

            @Override
            public void onFinish(HttpTask task, HttpResult result) {
                // Both finish and failure release the latch, so the wait ends either way and the
                // asserts below tell which happened.
                done.countDown();
            }

            @Override
            public void onFailed(HttpTask task, HttpResult result) {
                done.countDown();
            }
        });
        // await returns false after ten seconds, so a stuck download fails here instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Expects the full size 10, although the server's resumed response declares only 6 bytes.
        assertEquals(10, total.get());
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        assertEquals(0, abortsAndErrors.get());
    }
}
