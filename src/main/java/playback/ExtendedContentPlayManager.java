/*
 * Content play manager that also reports bass and treble levels.
 */
package playback;

import cn.zenrevik.service.remote.manager.IContentPlayManager;

public interface ExtendedContentPlayManager extends IContentPlayManager {

    int getBassLevel();

    int getTrebleLevel();

}
