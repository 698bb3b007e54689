/*
 * Receives the outcome of a list request: the built info with its songs, or an error code.
 */
package app.quarania;

import cn.zenrevik.base.bean.Music;

import java.util.List;

public interface QuaraNiaCallback {
    void onSuccess(QuaraNiaInfo info, List<Music> musicList);

    void onError(int code);
}
