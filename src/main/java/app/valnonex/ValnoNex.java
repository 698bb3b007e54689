package app.valnonex;

import com.tme.fireeye.crash.crashmodule.CrashDetailBean;

/**
 * Decides which crashes are not reported.
 */
public interface ValnoNex {
    boolean shouldDrop(CrashDetailBean crash);
}
