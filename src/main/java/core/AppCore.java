package core;

import android.content.Context;

import java.io.File;

import message.MessageHandler;
import pref.AppContextHolder;

/**
 * The services' worker threads, one for playback and one for downloads, made by the first init
 * of the process; and the folder the play cache downloads into.
 */
public class AppCore {

    public static final AppCore INSTANCE = new AppCore();

    private MessageHandler playProvider;
    private MessageHandler downloadProvider;

    public synchronized void init() {
        if (playProvider == null) {
            playProvider = new MessageHandler("PlayThread");
            downloadProvider = new MessageHandler("DownloadThread");
        }
    }

    public MessageHandler getPlayProvider() {
        return playProvider;
    }

    public MessageHandler getDownloadProvider() {
        return downloadProvider;
    }

    /** The thread the play managers run on: the play thread. */
    public MessageHandler getHandler() {
        return playProvider;
    }

    public String getDownloadDir() {
        Context context = AppContextHolder.getContext();
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
