package cn.zenrevik.base.util;

import android.content.Context;

import client.ClientInfo;
import pref.AppContextHolder;

public final class ClientInfoUtil {

    private ClientInfoUtil() {
    }

    /** This client's id: the app's package name, "" before the app has started. */
    public static String getClientId(ClientInfo info) {
        Context context = AppContextHolder.getContext();
        return context == null ? "" : context.getPackageName();
    }
}
