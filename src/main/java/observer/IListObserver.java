package observer;

import java.util.List;

import app.listener.BaseListener;
import cn.zenrevik.base.bean.Music;

public interface IListObserver extends BaseListener {
    void onListChanged(String action, List<Music> musics, List<Music> cloudMusics);
}
