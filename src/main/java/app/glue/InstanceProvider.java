package app.glue;

import android.annotation.SuppressLint;

import com.pririra.launcher.data.LauncherLocalData;

@SuppressLint("StaticFieldLeak")
public class InstanceProvider {
    private static final LauncherLocalData instance = new LauncherLocalData();

    private InstanceProvider() {
    }

    public static LauncherLocalData launcherLocalData() {
        return instance;
    }
}
