/*
 * Keeps exceptions thrown inside a Toast's internal handler from propagating. The static block
 * looks up, once and by reflection, Toast's private mTN field and that object's mHandler field.
 * hookToast replaces the handler in a given toast with a SafeToastHandler, which forwards each
 * message to the original handler inside a try/catch.
 */
package app.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastHook {
    private static Field tnField;
    private static Field handlerField;
    static {
            // If either lookup fails, the fields stay null, and the catch in hookToast turns each
            // later call into a no-op.
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);

                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (Exception e) { }
    }

    public static void hookToast(Toast toast) {
            try {
                Object tn = null;
                tn = tnField.get(toast);
                Handler preHandler = (Handler) handlerField.get(tn);
                // The original handler is kept as the delegate, so the toast's own message
                // handling still runs.
                handlerField.set(tn, new SafeToastHandler(preHandler));
            } catch (Exception e) { }

    }

    private static class SafeToastHandler extends Handler {
        private Handler delegate;

        public SafeToastHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs message callbacks or handleMessage below, so
                // exceptions from either are caught here.
                super.dispatchMessage(msg);
            } catch (Exception e) { }
        }

        @Override
        public void handleMessage(Message msg) {
            //需要委托给原Handler执行
            try {
                delegate.handleMessage(msg);
            } catch (Exception e) { }
        }
    }
}
