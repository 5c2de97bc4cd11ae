package app.glue;

import android.annotation.SuppressLint;

import com.pririra.launcher.data.LauncherServiceConfigData;

@SuppressLint("StaticFieldLeak")
public class ServiceConfigProvider {
    private static final LauncherServiceConfigData instance = new LauncherServiceConfigData();

    private ServiceConfigProvider() {
    }

    public static LauncherServiceConfigData getInstance() {
        return instance;
    }
}
