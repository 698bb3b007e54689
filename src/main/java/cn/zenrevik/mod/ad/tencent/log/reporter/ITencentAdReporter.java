package cn.zenrevik.mod.ad.tencent.log.reporter;

import s6.TencentAdItem;

/**
 * Reports what happened to an image ad of the Tencent ad network.
 */
public interface ITencentAdReporter {

    enum ImageAdEvent {
        View
    }

    void reportImageEvent(ImageAdEvent event, TencentAdItem item);
}
