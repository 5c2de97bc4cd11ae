/*
 * Runs a camera barcode scanning screen on top of the ZXing embedded scanner library. onCreate
 * reads the "flashEnable" and "mode" extras, builds the layout and its torch toggle, then gives
 * the scanner view and the launching intent, rewritten with a scan mode where one applies, to a
 * CaptureManager that starts decoding. The pause, resume, save-state and destroy callbacks are all
 * forwarded to that manager, which owns the camera session.
 */
package com.fenvano.lemp.view.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.fenvano.lemp.malps.LayoutResIds;
import com.fenvano.lemp.malps.ViewResIds;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CaptureActivity extends Activity {
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;

    private String mode;

    private CheckBox torchCheckBox;
    private boolean flashEnabled;

    protected DecoratedBarcodeView initViews() {
        setContentView(LayoutResIds.captureLayout);

        torchCheckBox = findViewById(ViewResIds.torchCheckBox);
        // The torch toggle shows only when the caller passed "flashEnable" as true, so
        // flashEnabled must be read before initViews runs.
        torchCheckBox.setVisibility(flashEnabled ? View.VISIBLE : View.GONE);
        torchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // barcodeView is assigned only after initViews returns, so a click is ignored
                // until that assignment is done.
                if (barcodeView != null) {
                    if (torchCheckBox.isChecked()) {
                        barcodeView.setTorchOn();
                    } else {
                        barcodeView.setTorchOff();
                    }
                }
            }
        });

        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            flashEnabled = getIntent().getBooleanExtra("flashEnable", false);
            mode = getIntent().getStringExtra("mode");
        }

        // Must run after the extras are read, because the torch visibility set inside depends on
        // flashEnabled.
        barcodeView = initViews();

        captureManager = new CaptureManager(this, barcodeView);

        Intent intent = getIntent();

        // The mode is matched without regard to case, so "QRCODE" gives QR_CODE_MODE. Any other
        // non-empty value only sets the scan action and adds no SCAN_MODE, leaving the format
        // choice to the manager's defaults.
        if (!TextUtils.isEmpty(mode) && intent != null) {
            intent.setAction("com.google.zxing.client.android.SCAN");
            if (mode.equalsIgnoreCase("barcode")) {
                intent.putExtra("SCAN_MODE", "ONE_D_MODE");
            } else if (mode.equalsIgnoreCase("qrcode")) {
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            }
        }

        // The intent is rewritten before this call so that the manager reads the added action and
        // SCAN_MODE.
        captureManager.initializeFromIntent(intent, savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles key events first; the default handling runs only when it
        // returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }
}
