package music;

import android.content.pm.ApplicationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.zenrevik.application.App;

/**
 * Runs background work for the log uploads on one worker thread and tells whether the app is a
 * debug build.
 */
public final class BaseMusicViewHolder {
    private static final BaseMusicViewHolder INSTANCE = new BaseMusicViewHolder();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BaseMusicViewHolder() {
    }

    public static BaseMusicViewHolder getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public boolean isDebug() {
        return (App.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
