/*
 * ScrollView that takes vertical drags from its children more readily. Besides the base class's
 * own intercept decision, it intercepts any move whose vertical step since the previous event
 * exceeds the system touch slop.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MusicLibScrollView extends ScrollView {
    private int touchSlop;
    private float lastTouchY;

    public MusicLibScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled touch slop in pixels for this display, read once at construction.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = super.onInterceptTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The step is measured from the previous event, not from the down point, because
                // lastTouchY updates on every move. With a slop of 8 px, steady 5 px steps never
                // trip this branch, while a single 10 px step does.
                float deltaY = event.getY() - lastTouchY;
                if (Math.abs(deltaY) > touchSlop) {
                    intercept = true;
                }
                lastTouchY = event.getY();
                break;
        }
        return intercept;
    }
}
