package contract;

import java.util.List;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import mvp.MvpView;

/**
 * The recommended song lists screen, as its presenter drives it.
 */
public interface QualityViewHolder extends MvpView {
    void onLoading();

    void onSuccess(List<SongListInfo> songList);

    void onError(int errorCode);

    void playMusicList(List<Music> musicList, BaseQukuItem baseQukuItem);
}
