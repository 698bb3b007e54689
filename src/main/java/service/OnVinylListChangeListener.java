package service;

import java.util.List;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.mod.quku.QukuRequestState;

/**
 * Result of a vinyl album list request: its state, a tip to show, and the albums.
 */
public interface OnVinylListChangeListener {
    void onResult(QukuRequestState state, String tips, List<VinylAlbumInfo> vinylAlbumList);
}
