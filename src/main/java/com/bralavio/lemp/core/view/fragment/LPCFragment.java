/*
 * Abstract fragment base that hosts LPCWebView pages, owns two progress dialogs and keeps
 * LPCManager pointed at the active fragment. Whenever the fragment becomes active (activity
 * result, unhide, showFragment, "ldcc" URL), it clears the manager's activity and web view and
 * registers itself and fWebView. MdmUtil is created in onCreate, its message service is bound in
 * onResume, and terminate sends its exit message before killing the process. Subclasses supply
 * content and event hooks; onActivityCreated builds the dialogs and then calls onCreateContents. A
 * plugin started through startActivityForResult(LPCPlugin, ...) receives the next onActivityResult
 * once.
 */
package com.bralavio.lemp.core.view.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.mdm.MdmUtil;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.webview.LPCWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LPCFragment extends Fragment {
	/**
	 * Horizontal bar with a 0–100 range; progressDialog below is the plain message variant.
	 */
	public ProgressDialog progressBar;
	public ProgressDialog progressDialog;
	public LPCWebView popupWebView;
	public LPCWebView fSlideWebView;
	public LPCWebView fWebView;
	public int frameCount = 0, pageCount = 0;
	public boolean isHomeFragment = false;
	/**
	 * Decides whether onHiddenChanged sends the onResume event to popupWebView or to fWebView.
	 */
	public boolean showingPopupView = false;
	public boolean backAction = false;
	public boolean popupBackAction = false;
	public String pageName = "", callbackName = "", callbackMessage = "";
	protected MdmUtil mdmUtil = null;
	private LPCManager manager;
	/**
	 * Prefixes "land" and "portrait" fix the orientation; any other value falls back to
	 * LPCInit.fixedOrientation.
	 */
	public String orientation = "none";
	/**
	 * Holds a single pending plugin; a second startActivityForResult replaces the first.
	 */
	private LPCPlugin runningTask;

	/**
	 * Lazy builder. onActivityCreated overwrites the field, so this path only builds a dialog when
	 * called before then. The fragment must be attached, because getString and getActivity are
	 * used.
	 */
	public ProgressDialog getProgressBar() {
		if (this.progressBar == null) {
			this.progressBar = new ProgressDialog(this.getActivity());
			this.progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			String message = getString(RUtil.getStringR(this.getActivity(),
					"progress_wait"));

			this.progressBar.setMessage(message);
			this.progressBar.setMax(100);
			this.progressBar.setProgress(0);
			this.progressBar.setCancelable(false);
			this.progressBar.setIndeterminate(false);
		}

		return this.progressBar;
	}

	/**
	 * Same lazy pattern as getProgressBar, without a style or range.
	 */
	public ProgressDialog getProgressDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this.getActivity());

			String message = getString(RUtil.getStringR(this.getActivity(),
					"progress_wait"));
			this.progressDialog.setMessage(message);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(false);
		}

		return this.progressDialog;
	}

	public boolean isURLLdccProtocol(String url) {
		if (url.startsWith("ldcc")) {
			return true;
		} else {
			return false;
		}
	}

	public void loadAppconfig() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Replaces any dialogs made by the lazy getters, and runs before onCreateContents so
		// subclasses can use them.
		this.progressBar = new ProgressDialog(this.getActivity());
		this.progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		String message = getString(RUtil.getStringR(this.getActivity(),
				"progress_wait"));

		this.progressBar.setMessage(message);
		this.progressBar.setMax(100);
		this.progressBar.setCancelable(false);
		this.progressBar.setIndeterminate(false);

		this.progressDialog = new ProgressDialog(this.getActivity());
		this.progressDialog.setMessage(message);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminate(false);

		this.onCreateContents();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri results = null;
		Log.d("LPCFragment", "Fragment onActivityResult: ");

		// Single-Uri chooser path: results stays null when the chooser was cancelled or returned
		// no data. The callback is answered and then cleared.
		if (requestCode == ActivityRequestCode.FILECHOOSER_RESULTCODE) {
			LPCManager lmanager = LPCManager.getInstance();

			if (lmanager.getFilePathCallbackNormal() == null)
				return;

			if (data != null && resultCode == Activity.RESULT_OK) {
				results = data.getData();
			}

			lmanager.getFilePathCallbackNormal().onReceiveValue(results);
			lmanager.setFilePathCallbackNormal(null);

		} else if (requestCode == ActivityRequestCode.FILECHOOSER_LOLLIPOP_RESULTCODE) {
			// A cancelled Lollipop chooser yields an empty array, not null. With RESULT_OK and no
			// data, the manager's stored image Uri is sent.
			Uri[] resultsLi = new Uri[0];
			LPCManager lmanager = LPCManager.getInstance();

			if (lmanager != null && lmanager.getFilePathCallbackLollipop() != null) {

				if (resultCode == Activity.RESULT_OK) {
					resultsLi = data == null ? new Uri[] { lmanager
							.getImageUri() } : WebChromeClient.FileChooserParams
							.parseResult(resultCode, data);
				}

				// As in the 5173 branch, the callback is cleared after delivery, so a second result
				// is ignored.
				lmanager.getFilePathCallbackLollipop().onReceiveValue(resultsLi);
				lmanager.setFilePathCallbackLollipop(null);
			}
		}

		// Re-registers this fragment after every result, since another screen was in front
		// meanwhile.
		this.manager = LPCManager.getInstance();
		this.manager.setActivity(null);
		this.manager.setWebView(null);
		this.manager.setFragment(this);
		this.manager.setFWebView(fWebView);

		// The result is forwarded whatever the requestCode, then dropped so the plugin gets it
		// only once.
		if (this.runningTask != null) {
			this.runningTask.onActivityResult(requestCode, resultCode, data);
			this.runningTask = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume re-creates MdmUtil if it is still null.
		mdmUtil = MdmUtil.getInstance(LPCFragment.this);
		mdmUtil.checkMdmAgent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Only the transition to shown is handled; hiding does nothing.
		if (!hidden) {
			this.manager = LPCManager.getInstance();
			this.manager.setActivity(null);
			this.manager.setWebView(null);
			this.manager.setFragment(this);
			this.manager.setFWebView(fWebView);

			// While a popup is showing, only popupWebView gets the event, and a null popup means
			// no event at all.
			if (this.showingPopupView) {
				if (popupWebView != null) {
					String script = "javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});";
					popupWebView.loadUrl(script);
					Logger.d("event call", script);
				}
			} else if (this.fWebView != null) {
				String script = "javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});";
				this.fWebView.loadUrl(script);
				Logger.d("event call", script);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mdmUtil == null) {
			mdmUtil = MdmUtil.getInstance(LPCFragment.this);
		}
		mdmUtil.bindMsgService();
	}

	public abstract void onCreateContents();

	public abstract void setApp(JSONObject appData);

	public abstract void callback(String message, String error, String data);

	public abstract void event(String message, String data);

	public abstract boolean dispatchTouchEvent(Window.Callback callback, MotionEvent ev);

	public abstract void resume();

	public abstract void backPressed();

	public abstract void pageFinished(WebView view, String url);

	public void overrideUrlLoading(WebView view, String url) {
		if (isURLLdccProtocol(url)) {
			String estmateURLDecoded = null;

			try {
				// UTF-8 is a charset every Java platform supports, so this catch is not expected
				// to run.
				estmateURLDecoded = java.net.URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				this.manager = LPCManager.getInstance();
				this.manager.setActivity(null);
				this.manager.setWebView(null);
				this.manager.setFragment(this);

				// Unlike the other registration paths, a null fWebView is not passed on here.
				if (this.fWebView != null) {
					this.manager.setFWebView(this.fWebView);
				}

				this.manager.catchLdccProtocol(estmateURLDecoded);

			} catch (Exception e) {
				// Any failure is reported through the manager's "error" callback with an empty
				// service_name and param plus the exception message.
				e.printStackTrace();
				JSONObject errorMessage = new JSONObject();

				try {
					errorMessage.put("service_name", "");
					errorMessage.put("param", "");
					errorMessage.put("error_message", e.getMessage());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				LPCManager.getInstance().sendCallback("error", "", errorMessage);
			}
			return;

		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			// fWebView must be non-null for these branches.
			this.fWebView.loadUrl(url);
			return;
		} else if (url.startsWith("file://")) {
			this.fWebView.loadUrl(url);
			return;
		}
	}

	/**
	 * Below API 8 it calls restartPackage at once. Otherwise a "Process Killer" thread polls the
	 * running processes for this app's process name and calls restartPackage once its importance
	 * reaches background.
	 */
	public void requestKillProcess(final Activity activity) {
		int currentAPIVersion = Integer.parseInt(Build.VERSION.SDK);
		if (currentAPIVersion < 8) {
			ActivityManager am = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(activity.getPackageName());
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {

					ActivityManager am = (ActivityManager) activity
							.getSystemService(Context.ACTIVITY_SERVICE);
					String packageName = activity.getApplicationInfo().processName;
					List<ActivityManager.RunningAppProcessInfo> procInfos;
					while (true) {
						procInfos = am.getRunningAppProcesses();
						for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfos
								.iterator(); iterator.hasNext();) {
							ActivityManager.RunningAppProcessInfo procInfo = iterator
									.next();
							if (procInfo.processName.equals(packageName)) {
								// Importance values rise as priority falls, so >=
								// IMPORTANCE_BACKGROUND means background or less important.
								if (procInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
									am.restartPackage(activity.getPackageName());
									// This break leaves only the for loop.
									break;
								}
								// process still in the foreground; poll again
								Thread.yield();
								break;
							}
						}
					}
				}
			};
			Thread t = new Thread(r, "Process Killer");
			t.start();
		}
	}

	public void setBackAction(boolean backAction) {
		this.backAction = backAction;
	}

	public void setCallback(String callbackName, String callbackMessage) {
		this.callbackName = callbackName;
		this.callbackMessage = callbackMessage;
	}

	public void setPopupBackAction(boolean pBackAction) {
		this.popupBackAction = pBackAction;
	}

	public void showFragment() {

		// For example, "landscapeLeft" locks landscape and "portraitUp" locks portrait.
		if (this.orientation.startsWith("land")) {
			this.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (this.orientation.startsWith("portrait")) {
			this.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// With no explicit orientation, fixedOrientation forces portrait; otherwise the sensor
			// decides.
			if (LPCInit.fixedOrientation) {
				this.getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				this.getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}

		// Registered last, after the orientation request.
		this.manager = LPCManager.getInstance();
		this.manager.setActivity(null);
		this.manager.setWebView(null);
		this.manager.setFragment(this);
		this.manager.setFWebView(this.fWebView);
	}

	public void startActivityForResult(LPCPlugin task, Intent intent,
			int requestCode) {
		// Stored before starting so that onActivityResult can route the result to this plugin.
		this.runningTask = task;
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * The order is: MDM exit message, kill request, finish, then killing this process. killProcess
	 * ends the process, so the earlier steps must come first.
	 */
	public void terminate() {
		mdmUtil.sendExitMsg();
		this.requestKillProcess(this.getActivity());
		this.getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Same kill path as terminate, without the MDM message or finish.
	 */
	Runnable processKiller = new Runnable() {
		@Override
		public void run() {
			LPCFragment.this.requestKillProcess(LPCFragment.this.getActivity());
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};
}
