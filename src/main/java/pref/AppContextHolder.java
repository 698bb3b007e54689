package pref;

import android.content.Context;

/**
 * The application context, set at the program's start (App.onCreate), for code that has none at
 * hand such as PreferenceStore.
 */
public class AppContextHolder {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
