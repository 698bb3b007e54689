package sdk;

/**
 * How the SDK's messages reach the user; the application sets the callback at start.
 */
public class SdkToast {

    public interface Callback {
        void show(String text);
    }

    public static volatile Callback callback;
}
