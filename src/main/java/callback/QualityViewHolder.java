package callback;

import java.util.List;

import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;

/**
 * Receives the vinyl albums a user has collected.
 */
public interface QualityViewHolder {
    void onResult(QukuRequestState state, String message, List<VinylAlbumInfo> collectedAlbumList);
}
