/*
 * Playback-control contract for players that accept generic content, report outcomes to a content
 * delegate and fill play logs.
 */
package cn.zenrevik.service;

import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.remote.ContentPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;
import playctrl.PlayCtrl;

public interface ContentPlayer extends PlayCtrl {
    void setContentDelegate(ContentPlayDelegate returnDelegate);

    boolean fillPlayLog(PlayLogInfo info);

    PlayDelegate.ErrorCode play(PlayContent content);
}
