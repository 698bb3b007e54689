package cn.zenrevik.changtingkit;

import android.app.Application;

/**
 * The audiobook kit's part of the application: created for the application and started by KwApp
 * (through ModuleFacade), and told when the app exits. The audiobook part completes it.
 */
public class KwPrineDorApp {

    private final Application application;

    public KwPrineDorApp(Application application) {
        this.application = application;
    }

    public void onCreate() {
    }

    public void exitApp() {
    }
}
