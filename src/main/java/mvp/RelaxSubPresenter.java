package mvp;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.zenrevik.base.bean.quku.SoundSceneInfo;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DeviceUtils2;
import contract.RelaxSubView;
import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import presenter.BasePresenter;

/**
 * The audio and video of a sound scene, played from a local copy once one has been downloaded.
 */
public class RelaxSubPresenter extends BasePresenter<RelaxSubView> {

    private static final String TAG = "RelaxSubPresenter";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Set<String> DOWNLOADING = Collections.synchronizedSet(new HashSet<>());

    public static String getAudioUrl(SoundSceneInfo scene) {
        return scene == null ? "" : scene.getAudioUrl();
    }

    /**
     * The portrait video on a vertical screen when the scene has one, else the landscape one.
     */
    public String getVideoUrl(SoundSceneInfo scene, boolean vertical) {
        if (scene == null) {
            return "";
        }
        if (vertical && !TextUtils.isEmpty(scene.getVerticalVideoUrl())) {
            return scene.getVerticalVideoUrl();
        }
        return scene.getVideoUrl();
    }

    /**
     * The local copy of the address when there is one, else the address itself.
     */
    public String getPlayUrl(String url) {
        File file = cacheFileOf(url);
        return file != null && file.isFile() ? file.getPath() : url;
    }

    /**
     * The path of the downloaded audio or video of the scene, or "" when it is not downloaded.
     */
    public String getCachePath(SoundSceneInfo scene, boolean audio, boolean vertical) {
        File file = cacheFileOf(audio ? getAudioUrl(scene) : getVideoUrl(scene, vertical));
        return file != null && file.isFile() ? file.getPath() : "";
    }

    /**
     * Downloads the audio or video of the scene in the background, once at a time per address.
     */
    public void downloadCache(SoundSceneInfo scene, boolean audio, boolean vertical) {
        final String url = audio ? getAudioUrl(scene) : getVideoUrl(scene, vertical);
        final File target = cacheFileOf(url);
        if (target == null || target.isFile() || !DOWNLOADING.add(url)) {
            return;
        }
        KwThreadPool.execute(() -> {
            File part = new File(target.getPath() + ".part");
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Logger.info(TAG, "download failed: " + response.code() + " " + url);
                    return;
                }
                File dir = target.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    return;
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(target)) {
                    part.delete();
                }
            } catch (Exception e) {
                part.delete();
                Logger.info(TAG, "download error: " + e + " " + url);
            } finally {
                DOWNLOADING.remove(url);
            }
        });
    }

    /**
     * Where the copy of the address is kept: the app's cache, named by the address's MD5.
     */
    static File cacheFileOf(String url) {
        if (TextUtils.isEmpty(url) || DeviceUtils2.getAppContext() == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            String name = String.format("%032x", new BigInteger(1, digest));
            return new File(new File(DeviceUtils2.getAppContext().getCacheDir(), "relax"), name);
        } catch (Exception e) {
            return null;
        }
    }
}
