package carinfo;

import android.util.Log;

/**
 * Hears of the car's VIN (DeviceInfo): when one is known, and when it differs from the last one.
 */
public class VinCodeSync {

    public static void onVinCodeReady() {
        Log.i("VinCodeSync", "vin ready");
    }

    public static void onVinCodeConfirmed() {
        Log.i("VinCodeSync", "vin changed");
    }
}
