package app.core;

import java.util.List;

import app.fm.PlayControlProvider;
import cn.zenrevik.base.bean.fm.FMContent;

/**
 * Where the play controller's FM requests go: the FM player plays the stations from the one at pos.
 */
public final class FmRouter {

    private FmRouter() {
    }

    @SuppressWarnings("unchecked")
    public static boolean playFm(List fmList, int pos) {
        return PlayControlProvider.getInstance().setPlayList((List<FMContent>) fmList, pos);
    }
}
