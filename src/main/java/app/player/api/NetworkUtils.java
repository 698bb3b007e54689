/*
 * Sets the type code and typeString of a NetworkInfoData from the telephony service's current
 * network type. The generations map to codes 1 to 4 ("2G" to "5G"). Any other type, including one
 * that could not be read, gives 0 and "UNKNOW". The other fields of the snapshot are left as they
 * are.
 */
package app.player.api;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Fills the mobile generation of a {@link NetworkInfoData} from the telephony service.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void fillMobileInfo(Context context, NetworkInfoData info) {
        // Starts as unknown, so a null context, a missing service or a SecurityException all end
        // in the default branch below.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            // A null context skips the service lookup and leaves tm null.
            TelephonyManager tm = context == null ? null
                    : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                networkType = tm.getNetworkType();
            }
        } catch (SecurityException e) {
            // without READ_PHONE_STATE the generation stays unknown
        }
        // For example, NETWORK_TYPE_HSPAP gives type 2 and "3G", and NETWORK_TYPE_NR gives type 4
        // and "5G".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                info.setType(1);
                info.setTypeString("2G");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                info.setType(2);
                info.setTypeString("3G");
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as the 4G code here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                info.setType(3);
                info.setTypeString("4G");
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                info.setType(4);
                info.setTypeString("5G");
                break;
            // This takes NETWORK_TYPE_UNKNOWN and every code not listed above; "UNKNOW" is the
            // exact label callers receive.
            default:
                info.setType(0);
                info.setTypeString("UNKNOW");
                break;
        }
    }
}
