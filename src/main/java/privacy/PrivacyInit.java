package privacy;

import android.app.Application;
import android.util.Log;

/**
 * The start of an app whose user has not agreed to the privacy policy: only what App.onCreate
 * set up before it runs, and the basic mode screen starts what it uses.
 */
public class PrivacyInit {

    public static final PrivacyInit INSTANCE = new PrivacyInit();

    public void initLimited(Application application) {
        Log.i("PrivacyInit", "limited start, privacy policy not agreed");
    }
}
