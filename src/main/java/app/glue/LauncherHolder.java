/*
 * Holds one LauncherNetworkInterface, created when this class first loads and returned by every
 * getInstance call.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.network.LauncherNetworkInterface;

public class LauncherHolder {
    /**
     * The lint warning about a static field that may hold a context is suppressed for this
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static final LauncherNetworkInterface instance = new LauncherNetworkInterface();

    private LauncherHolder() {

    }

    public static LauncherNetworkInterface getInstance() {
        return LauncherHolder.instance;
    }
}
