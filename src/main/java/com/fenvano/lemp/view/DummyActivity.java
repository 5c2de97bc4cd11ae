package com.fenvano.lemp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tap target of the delivery notification (NotificationListener): brings the app to the front
 * (the launcher activity; a running task is resumed as it was) and closes itself.
 */
public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        finish();
    }
}
