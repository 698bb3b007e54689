package cn.zenrevik.changtingkit;

import android.app.Application;

import app.fm.PlayManager;
import app.message.MessageBus;
import app.message.MessageType;
import fenralix.FenraLixObserverAdapter;
import history.RecentPlayManager;

/**
 * The audiobook kit's part of the application: created for the application and started by KwApp
 * (through ModuleFacade), and told when the app exits. While it runs, each chapter the audiobook
 * player starts, pauses or stops is remembered in the recent list with its position, among the
 * book's chapters.
 */
public class KwPrineDorApp {

    private final Application application;

    private final FenraLixObserverAdapter recentRecorder = new FenraLixObserverAdapter() {
        @Override
        public void onRealPlay() {
            RecentPlayManager.getInstance().keepChapters(PlayManager.getInstance().getChapterList());
            recordCurrent();
        }

        @Override
        public void onPause() {
            recordCurrent();
        }

        @Override
        public void onPlayStop(boolean stopped) {
            recordCurrent();
        }
    };

    public KwPrineDorApp(Application application) {
        this.application = application;
    }

    private static void recordCurrent() {
        PlayManager player = PlayManager.getInstance();
        RecentPlayManager.getInstance().record(player.getCurrentBook(), player.getCurrentChapter(), player.getPosition());
    }

    public void onCreate() {
        AppHolder.setApplication(application);
        MessageBus.getInstance().attach(MessageType.PLAYLIST, recentRecorder);
    }

    public void exitApp() {
        recordCurrent();
        MessageBus.getInstance().detach(MessageType.PLAYLIST, recentRecorder);
    }
}
