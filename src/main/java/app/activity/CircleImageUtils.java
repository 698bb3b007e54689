/*
 * Drives a shared rotation animation for cover image views. Views are registered under a long key,
 * and while rotation is on, a handler tick every 30 ms advances one shared angle by 0.5 degrees
 * and invalidates each registered view so it redraws at the new angle. setRotating starts or stops
 * the tick loop, and addCircleView and removeCircleView maintain the map. All three do nothing
 * while enabled is false.
 */
package app.activity;

import android.os.Message;
import android.widget.ImageView;

import logging.Logger;
import cn.zenrevik.base.uilib.CircleImageView;
import cn.zenrevik.base.uilib.CircleProgressView;

import java.util.HashMap;
import java.util.Map;

public class CircleImageUtils {

    public static boolean enabled = true;

    /**
     * Read by the registered views when they redraw; it climbs from 0, and after passing 360 it
     * drops back to 0.
     */
    public static float rotationAngle = 0;

    public static Map<Long, ImageView> circleViews = new HashMap<>();
    public static WeakHandler handler = new WeakHandler(msg -> onRotateTick(msg));
    public static long lastTime;

    private static void onRotateTick(Message msg) {
        switch (msg.what) {
            case 0: {
                // 360 / 0.5 = 720 ticks per turn, and 720 × 30 ms gives about 21.6 s per full
                // rotation.
                rotationAngle += 0.5;
                if (rotationAngle > 360) {
                    rotationAngle = 0;
                }

                for (Map.Entry<Long, ImageView> entry: circleViews.entrySet()) {
                    entry.getValue().invalidate();
                }
                // Rescheduling itself keeps the loop running; only setRotating's removeMessages(0)
                // breaks it.
                handler.sendEmptyMessageDelayed(0, 30);
                break;
            }
        }
    }

    /**
     * A later call with the same key replaces the earlier view.
     */
    public synchronized static void addCircleView(long coverIdentity, ImageView imageView) {
            if (enabled) {
                circleViews.put(coverIdentity, imageView);
                Logger.info("CircleImageUtils", " add end CACHE_CIRCLE_MAP.size:" + circleViews.size());
            }
    }

    public synchronized static void removeCircleView(ImageView imageView) {
        if (enabled) {
            if (imageView instanceof CircleImageView) {
                removeIfSame(((CircleImageView) imageView).getCoverId(), imageView);
            }

            if (imageView instanceof CircleProgressView) {
                removeIfSame(((CircleProgressView) imageView).getCoverId(), imageView);
            }
            Logger.info("CircleImageUtils", " remove end CACHE_CIRCLE_MAP.size:" + circleViews.size());
        }
    }

    /**
     * Removes only when the key still maps to this exact view, so removing a stale view leaves a
     * newer view registered under the same cover id.
     */
    private static void removeIfSame(Object key, ImageView imageView) {
        if (circleViews.get(key) == imageView) {
            circleViews.remove(key);
        }
    }

    public static void setRotating(boolean isPlaying) {
        if (enabled) {
            // Clearing pending ticks before starting keeps repeated starts from running two loops
            // at once, which would double the speed.
            handler.removeMessages(0);
            if (isPlaying) {
                handler.sendEmptyMessage(0);
            }
        }
    }

}
