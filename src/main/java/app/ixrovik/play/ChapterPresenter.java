package app.ixrovik.play;

import cn.zenrevik.bean.ChapterBean;

/**
 * In IxrovikNowPlayPresenter, attachView does nothing until bind has set both model and view.
 */
public interface ChapterPresenter<M,V> extends ModelViewBinder<M,V>{
    void attachView();

    void load(boolean isForce);

    void startProgressTimer();

    void seek(int progress);

    void togglePlay();

    void playNext();

    void playPrevious();

    void downloadChapter();

    void subscribeBook();

    void playChapter(int selectIndex);

    boolean isChargeable(ChapterBean chapter);
}
