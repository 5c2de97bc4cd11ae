/*
 * Keeps one LauncherTemporaryData, created when the class loads, and returns that same instance
 * from getTemporaryData; the provider itself cannot be instantiated.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.launcher.data.LauncherTemporaryData;

@SuppressLint("StaticFieldLeak")
public class TemporaryDataProvider  {
    private static final LauncherTemporaryData temporaryData = new LauncherTemporaryData();

    private TemporaryDataProvider() {
    }

    public static LauncherTemporaryData getTemporaryData(){
        return temporaryData;
    }
}
