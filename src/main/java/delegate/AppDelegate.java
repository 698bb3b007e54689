package delegate;

import android.app.Application;

/**
 * What the application has settled once the privacy policy is agreed to: the application object
 * and how its processes are laid out.
 */
public class AppDelegate {

    private final Application application;
    private boolean useSingleProcess;
    private boolean mainProcess;

    public AppDelegate(Application application) {
        this.application = application;
    }

    public void setUseSingleProcess(boolean useSingleProcess) {
        this.useSingleProcess = useSingleProcess;
    }

    public void setMainProcess(boolean mainProcess) {
        this.mainProcess = mainProcess;
    }
}
