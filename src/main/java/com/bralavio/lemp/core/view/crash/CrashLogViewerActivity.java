/*
 * Shows one crash-log file full screen, using the path and name passed as the intent extras
 * "logFilePath" and "logFileName". onCreate sets the layout, then initViews finds the views and
 * sets the title. If the file exists, loadLog reads its whole text through readLogFile and puts it
 * into the text view.
 */
package com.bralavio.lemp.core.view.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.lemp.core.util.res.RUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * It enables you to view the crash log file.
 */
public class CrashLogViewerActivity extends Activity implements View.OnClickListener{

	private String logFilePath;
	private String logFileName;
	private String logContent;
	
	private TextView logTextView;
	private TextView titleTextView;
	private Button mailButton;
	
	private File logFile;

	/**
	 * Initialize UI
	 */
	private void initViews() {

		logTextView = (TextView) findViewById(RUtil.getIdR(this, "txt_log"));
		titleTextView = (TextView) findViewById(RUtil.getIdR(this, "txt_title"));

		mailButton = (Button) findViewById(RUtil.getIdR(this, "btn_mailto"));
		mailButton.setOnClickListener(this);

		// The title view keeps its layout text when the name extra is empty.
		if (logFileName.length() > 0) {
			titleTextView.setText(logFileName);
		}
	}

	/**
	 * Load Log File and set to UI
	 * @param file crash log file
	 */
	private void loadLog(File file)  {

		logContent = readLogFile(file);
		
		// An empty string, which readLogFile returns both for an empty file and on a read failure,
		// leaves the text view unchanged.
		if(logContent.length() > 0) {
			logTextView.setText(logContent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests made after the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RUtil.getLayoutR(this, "activity_crash_log_viewer"));
		
		Intent intent = getIntent();
		logFilePath = intent.getStringExtra("logFilePath");
		logFileName = intent.getStringExtra("logFileName");
		
		initViews();
		logFile = new File(logFilePath);
		if(logFile.exists()) {
			Toast.makeText(CrashLogViewerActivity.this, "File Opened : " + logFilePath, Toast.LENGTH_SHORT).show();
			loadLog(logFile);
			}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * read log file to string
	 * @param logFile Log File
	 * @return file content, or an empty string on read failure
	 */
	private String readLogFile(File logFile) {
		StringBuilder logLines = new StringBuilder();
		String logLine;
		
		BufferedReader logReader;
		try {
			logReader = new BufferedReader(new FileReader(logFile));
			
			// Rejoins lines with "\n", so any "\r\n" endings in the file come back as plain "\n".
			while((logLine = logReader.readLine()) != null) {
				logLines.append(logLine);
				logLines.append("\n");
			}
			logReader.close();

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return logLines.toString();
	}
}
