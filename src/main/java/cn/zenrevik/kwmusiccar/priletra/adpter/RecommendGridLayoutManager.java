package cn.zenrevik.kwmusiccar.priletra.adpter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.zenrevik.base.util.DeviceUtils;

/**
 * The grid of one recommendation tab's cards: three columns in portrait, two in landscape.
 */
public class RecommendGridLayoutManager extends GridLayoutManager {

    public RecommendGridLayoutManager(Context context) {
        super(context, DeviceUtils.isPortrait() ? 3 : 2);
    }
}
