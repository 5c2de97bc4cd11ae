/*
 * Base for plugins that run as an AsyncTask. The host calls one setTask overload with an
 * LPCFragment or an LPCActivity and a CompleteListener, then executes the task with a JSONObject.
 * doInBackground passes the first argument to the subclass's executeWithParam on the worker
 * thread. The accessors pick the fragment when it is set and otherwise the activity. The shared
 * main-looper handler lets subclasses post UI work from that worker, and onPermissionResult builds
 * the common error result or re-dispatch after a permission request returns.
 */
package com.bralavio.lemp.core.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import org.json.JSONObject;

/***
 * abstract class for plugins
 */
public abstract class LPCPlugin extends AsyncTask<JSONObject, Void, Void> implements LPCPluginInterface{
	/**
	 * Overwritten on every getActivity call; it holds nothing between calls.
	 */
	private Activity currentActivity;
	private LPCFragment fragment;
	private LPCActivity activity;
	protected CompleteListener listener;
	/**
	 * Bound to the main looper, so runnables posted from doInBackground run on the UI thread,
	 * where dialogs and location registration happen.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	
	/***
	 * return Activity instance for current context.
	 * return Currently executing activity, if view isn't fragment.
	 * @return
	 */
	public Activity getActivity(){
		// The fragment's Activity is read fresh on each call because fragment.getActivity()
		// returns null once the fragment is detached.
		if(fragment != null){
            currentActivity = fragment.getActivity();
        }else{
            currentActivity = activity;
        }
		
		return currentActivity;
	}
	
	/***
	 * return Fragment instance for current context
	 * @return
	 */
	public Fragment getFragment(){
		return fragment;
	}
	
	/***
	 * return the instance of Manager
	 * @return
	 */
	public LPCManager getManager(){
		return LPCManager.getInstance();
	}
	
	/***
	 * return the instance of Progress Bar
	 * @return
	 */
	protected ProgressDialog getProgressBar(){
		// Same fragment-first rule as getActivity; a host must have been set, since the else
		// branch dereferences the activity field.
		if(fragment != null){
			return fragment.getProgressBar();
		}else{
			return activity.getProgressBar();
		}
	}
	
	/***
	 * return the instance of Progress Dialog
	 * @return
	 */
	protected ProgressDialog getProgressDialog(){
		if(fragment != null){
            return fragment.getProgressDialog();
		}else{
			return activity.getProgressDialog();
		}
	}
	
	/***
	 * return the current instance for fragment or activity
	 * @return
	 */
	public Object getView(){
		return (fragment != null) ? fragment: activity;
	}
	
	/***
	 * return the WebView instance for current view(Activity or Fragment)
	 * @return
	 */
	public WebView getWebView(){
		// Reads the host's WebView fields directly: fWebView on a fragment, webView on an
		// activity.
		return (fragment != null) ? fragment.fWebView: activity.webView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void result(JSONObject result) {
		
	}

	@Override
	protected Void doInBackground(JSONObject... params) {
		// Only params[0] is used; executing with no argument throws ArrayIndexOutOfBoundsException
		// on the worker thread.
		executeWithParam(params[0]);
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	protected void setActivity(LPCActivity context){
		this.activity = context;
	}
	
	protected void setCallback(CompleteListener listener){
		this.listener = listener;
	}
	
	protected void setFragment(LPCFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * One setTask overload must run before execute, because executeWithParam and the result paths
	 * read the host and the listener it sets.
	 */
	public void setTask(LPCFragment fragment, CompleteListener listener){
		this.fragment = fragment;
		this.listener = listener;
	}
	
	public void setTask(LPCActivity activity, CompleteListener listener){
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * Passes this plugin to the host together with the intent, so the host knows which plugin made
	 * the request.
	 */
	public void startActivityForResultFromPlugin(Intent i, int requestCode){
		if(fragment != null){
			fragment.startActivityForResult(this, i, requestCode);
		}else{
			activity.startActivityForResult(this, i, requestCode);
		}
	}
	
	/***
	 * run and result
	 * @param paramObj
	 */
	protected abstract void executeWithParam(JSONObject paramObj);
	
	/**
	 * Rechecks permissions after a request. If any are still missing, the result is error RP0002
	 * with the permission_denied string. If all are granted and a request was saved, the interface
	 * is re-run by id through the manager, with no toast. If all are granted but nothing was
	 * saved, the result is RP0001 with permission_run_retry.
	 */
	protected void onPermissionResult(PermissionUtil permission, String callback, String id, JSONObject param, CompleteListener listener){
		String[] invalidPerms = permission.checkPermission();
		
		try{
			JSONObject result = new JSONObject();
			String errMessage = "";
			// result stays false on both error paths; only the re-dispatch path skips this object.
			result.put("result", false);
			
			if(invalidPerms != null && invalidPerms.length != 0){
				errMessage = getActivity().getString(RUtil.getStringR(this.getActivity(), "permission_denied"));
				
				result.put("error_code", "RP0002");
				result.put("error_message", errMessage);
			}else{
				if(param != null){
					getManager().executeInterfaceFromID(id, param, listener);
					return;
				}else{
					errMessage = this.getActivity().getString(RUtil.getStringR(this.getActivity(), "permission_run_retry"));
					
					result.put("error_code", "RP0001");
					result.put("error_message", errMessage);
				}
			}
			
			// Error paths show the message as a short toast and also deliver the result to the
			// listener under the given callback name.
			Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
			listener.resultCallback("callback", callback, result);
		}catch(Exception e){
			// An exception from a string lookup or the toast is only printed, so the listener then
			// receives nothing.
			e.printStackTrace();
		}
	}
	
}
