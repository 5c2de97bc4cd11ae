package com.fenvano.lemp.view.log;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralavio.lemp.core.util.log.Logger;

/**
 * 로그 뷰어: shows what Logger has recorded in its buffer while logging was on
 * (SlideFragmentActivity's log viewer buttons record, clear and open it).
 */
public class LogViewerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        text.setText(Logger.logBuffer.toString());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
