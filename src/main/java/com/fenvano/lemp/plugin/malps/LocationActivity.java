package com.fenvano.lemp.plugin.malps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Location settings screen of LocationPlugin (request 8219): opens the system location settings
 * and, when the user comes back, returns to the plug-in, which then looks the location up.
 */
public class LocationActivity extends Activity {
    private static final int REQ_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQ_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTINGS) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
