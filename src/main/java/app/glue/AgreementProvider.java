package app.glue;

import android.annotation.SuppressLint;

import com.pririra.launcher.data.LauncherAgreementData;

@SuppressLint("StaticFieldLeak")
public class AgreementProvider {
    private static final LauncherAgreementData instance = new LauncherAgreementData();

    private AgreementProvider() {
    }

    public static LauncherAgreementData get() {
        return instance;
    }
}
