package listener;

import java.lang.ref.WeakReference;

import cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresalbum.HiResAlbumAdapter;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

/**
 * Passes player state changes to a Hi-Res album adapter. The adapter is held weakly, so a
 * listener that was not removed does not keep a dead page alive.
 */
public class AlbumPlayerListener implements PlayerStateManager.PlayerStateListener {
    private final WeakReference<HiResAlbumAdapter> adapterRef;

    public AlbumPlayerListener(HiResAlbumAdapter adapter) {
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onStateChanged(PlayerState state) {
        HiResAlbumAdapter adapter = adapterRef.get();
        if (adapter != null) {
            HiResAlbumAdapter.dispatchPlayerState(adapter, state);
        }
    }
}
