/*
 * A progress dialog with no title bar and a transparent window background that shows only the
 * progressLayout layout in the given theme.
 */
package com.fenvano.lemp.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.fenvano.lemp.malps.LayoutResIds;

public class SimpleProgressDialog extends Dialog {
    private final Context context;

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    private void initLayout() {
        setContentView(LayoutResIds.progressLayout);
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * setupWindow must run before initLayout, because window features cannot be requested after
     * the content view is set.
     */
    public void init() {
        setupWindow();
        initLayout();
    }
}
