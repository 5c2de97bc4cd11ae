/*
 * Holds one LauncherPririRa created when the class loads and returns that same instance from every
 * get call; the private constructor blocks instances of the holder.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.launcher.LauncherPririRa;

public class LauncherHolder2 {

    @SuppressLint("StaticFieldLeak")
    private final static LauncherPririRa launcherPririRa = new LauncherPririRa();

    private LauncherHolder2() {
        /* 생성자 */
    }

    public static LauncherPririRa get() {
        return launcherPririRa;
    }
}
