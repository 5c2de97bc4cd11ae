/*
 * Lets the user browse a crash-log directory tree, starting from the path passed in the intent
 * extra "logFilePath". loadDirectory rebuilds the list for one directory: folders come first, then
 * files, each group sorted by name. Outside the root, a ".." entry is added at the top. The
 * directories left behind are kept on a stack. Tapping a folder pushes the current one, while ".."
 * or Back pops it again. Tapping a file opens it in CrashLogViewerActivity, passing its path and
 * name as extras.
 */
package com.bralavio.lemp.core.view.crash;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class CrashLogListViewerActivity extends ListActivity {
	
	/** File List Adapter */
	private CrashLogAdapter adapter;
	/** LogFilePath From Intent */
	private String logFilePath;
	/** Current Directory */
	private File currentFile;
	/** Directory Stack */
	private Stack<File> dirStack = new Stack<File>();
	/** Check Opened Directory is Crash Log Root Directory */
	private boolean isRootDir;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FileItem item = adapter.getItem(position);

		if (item.getType().equalsIgnoreCase("folder")) {
			dirStack.push(currentFile);
			currentFile = new File(item.getPath());
			loadDirectory(currentFile);
		} else if (item.getType().equalsIgnoreCase("parent directory")) {
			try {
				// If the stack is empty, pop throws, the toast is shown and currentFile stays as
				// it was, so the call below just reloads the same directory.
				currentFile = dirStack.pop();
			} catch (Exception e) {
				Toast.makeText(CrashLogListViewerActivity.this,
						"This is root Directory ", Toast.LENGTH_SHORT).show();
			}
			loadDirectory(currentFile);
		} else {
			openLogFile(item);
		}
	}

	/**
	 * Open Crash Log File
	 * @param item File to Open
	 */
	private void openLogFile(FileItem item) {
		Intent openFileIntent = new Intent(this, CrashLogViewerActivity.class);
		openFileIntent.putExtra("logFilePath", item.getPath());
		openFileIntent.putExtra("logFileName", item.getName());
		startActivity(openFileIntent);
	}

	/**
	 * Load Directory
	 * @param f Directory
	 */
	private void loadDirectory(File f) {
		File[] files = new File[] {};
		try {
			// listFiles returns null when the path is not a readable directory, which the null
			// check below reports with a toast and an empty list.
			files = f.listFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The root is the configured log directory reached with no history on the stack; only
		// there is the ".." row left out and the generic title shown.
		isRootDir = dirStack.isEmpty() && logFilePath.equals(LPCInit.logFilePath);
		if (!isRootDir) {
			setTitle("Current Dir : " + f.getName());
		} else {
			setTitle("Crash Log Viewer");
			getActionBar().setIcon(android.R.color.transparent);
		}

		List<FileItem> dirs = new ArrayList<FileItem>();
		List<FileItem> fls = new ArrayList<FileItem>();

		if (files == null) {
			Toast.makeText(this, "There is no file or directory.",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				for (File file : files) {
					if (file.isDirectory()) {
						dirs.add(new FileItem(file.getName(), "Folder", file.getAbsolutePath()));
					} else {
						// Files store their byte length as a string in the type field;
						// CrashLogAdapter parses this value back to display the size.
						fls.add(new FileItem(file.getName(), file.length()+"", file.getAbsolutePath()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collections.sort(dirs);
			Collections.sort(fls);
			dirs.addAll(fls);
		}
		if (!isRootDir) {
			// The ".." row's path is the parent directory. Tapping it, however, pops the stack in
			// onListItemClick rather than opening that path.
			dirs.add(0,new FileItem("..", "Parent Directory", f.getParent()));
		}
		adapter = new CrashLogAdapter(CrashLogListViewerActivity.this, RUtil.getLayoutR(this, "row_crash_log_viewer_file"), dirs);
		this.setListAdapter(adapter);
	}

	/**
	 * FileItem
	 */
	public class FileItem implements Comparable<FileItem> {
		private String name;
		private String type;
		private String path;

		/**
		 * FileItem Constructor
		 * @param name File Name
		 * @param type File Type or File Length
		 * @param path File Path
		 */
		public FileItem(String name, String type, String path) {
			this.name = name;
			this.type = type;
			this.path = path;
		}
	
		/**
		 * File Type
		 * @return File Type
		 */
		public String getType() {
			return type;
		}

		/**
		 * File Name
		 * @return File Name
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * File Path
		 * @return File Path
		 */
		public String getPath() {
			return path;
		}

		@Override
		public int compareTo(FileItem o) {
			if (this.name != null) {
				// Ordering ignores case, so "b.txt" sorts after "A.txt". An item with a null name
				// throws IllegalArgumentException instead of being sorted.
				return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks up through the directories that were opened, and closes the activity
		// only once the stack is empty.
		if (dirStack.size() == 0) {
			finish();
		} else {
			currentFile = dirStack.pop();
			loadDirectory(currentFile);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		logFilePath = intent.getStringExtra("logFilePath");
		if (logFilePath.equals(LPCInit.logFilePath)) {
			isRootDir = true;
		}
		currentFile = new File(logFilePath);
		loadDirectory(currentFile);
	}
}
