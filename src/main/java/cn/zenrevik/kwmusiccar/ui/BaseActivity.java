/*
 * Shared base activity. It locks screen orientation on creation unless the device allows free
 * orientation. It reports start, stop and destroy to the activity tracker from ModuleFacade, and
 * passes memory-trim signals and the final release to ImageLoader. Every touch goes through the
 * facade's touch dispatcher. Before that, each touch is checked so that a tap outside a focused
 * EditText clears its focus and hides the keyboard.
 */
package cn.zenrevik.kwmusiccar.ui;

import logging.Logger;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.delegate.ModuleFacade;

import cn.zenrevik.base.util.DeviceUtils;

import imageloader.ImageLoader;

public class BaseActivity extends AppCompatActivity {
    /**
     * Reused on every qualifying touch to hold the focused view's bounds, so no Rect is allocated
     * per event.
     */
    private Rect focusRect = new Rect();

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Orientation is locked only when the device does not allow free orientation; otherwise
        // the activity keeps whatever rotation the system gives.
        if (!DeviceUtils.isFreeOrientation()) {
            updateOrientation();
        }
    }

    /**
     * Picks portrait or landscape from DeviceUtils.isPortrait() and requests it as a fixed
     * orientation; it is public, so it can also run outside onCreate.
     */
    public void updateOrientation() {
        if (DeviceUtils.isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ModuleFacade.impl.getActivityTracker().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ModuleFacade.impl.getActivityTracker().onActivityStopped(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.onTrimMemory(this, level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.onLowMemory(this);
    }

    @Override
    protected void onDestroy() {
        // Images tied to this activity are released before the framework teardown, and the tracker
        // hears of the destruction only after super.onDestroy() returns.
        ImageLoader.release(this);
        super.onDestroy();
        ModuleFacade.impl.getActivityTracker().onActivityDestroyed(this);
    }

    /**
     * Runs the framework's normal dispatch on the original event handed to dispatchTouchEvent and
     * returns its result as a Boolean.
     */
    private Boolean superDispatchTouchEvent(MotionEvent motionEvent, MotionEvent dispatchedEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The EditText check runs first on every event. The dispatcher then gets a callback that
        // performs the framework dispatch, and its return value becomes this method's result.
        interceptEditText(motionEvent);
        return ModuleFacade.impl.getTouchDispatcher().dispatch(this, motionEvent,
                dispatchedEvent -> superDispatchTouchEvent(motionEvent, dispatchedEvent));
    }

    // Clears focus and hides the keyboard when a touch lands outside the focused EditText
    private void interceptEditText(MotionEvent motionEvent) {
        // The facade can switch this check off for the whole app.
        if (!ModuleFacade.impl.skipsEditTextIntercept()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                // Only ACTION_DOWN passes, so the check runs once per gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (currentFocus instanceof EditText)) {
                    try {
                        // The raw touch point is tested against the focused view's global visible
                        // bounds; for example, a tap at (50, 900) against a field spanning
                        // (0,100)-(720,180) clears focus.
                        currentFocus.getGlobalVisibleRect(this.focusRect);
                        if (!this.focusRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            currentFocus.clearFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, so touch dispatch still goes ahead.
                        Logger.error("musicservicelog", "interceptEditText error " + e.getMessage());
                    }
                }
            }
        }
    }
}
