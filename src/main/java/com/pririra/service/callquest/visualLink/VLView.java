/*
 * Runs as an activity with no visible content. It reads a request from intent extras, can vibrate
 * once, then either opens a URL or launches another app, and finishes itself 300 ms later.
 * onCreate and onNewIntent run the same steps, and each request overwrites the instance fields
 * that the helper methods read. For a URL request, openUrl tries three ways to open the link in
 * turn. For a package request, launchTarget (API 30 and above) or launchLegacyTarget (below 30)
 * gets a decoded result string from the helpers and compares it with one decoded value. That
 * comparison decides whether the url extra is tried through openUrl or the launcher's service
 * listener is notified.
 */
package com.pririra.service.callquest.visualLink;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.DebugLog;

import dalvik.system.PathClassLoader;

import com.pririra.launcher.LauncherServiceListener;
import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.util.FeedbackSender;
import app.glue.StringDecoder;
import com.pririra.util.StringUtils;
import com.pririra.util.AppLauncher;

import org.json.JSONObject;

/**
 * The public static extra keys and type values are what code building an intent for this activity
 * must use so the lookups below match.
 */
public class VLView extends Activity {

	public static String typeUrl = StringDecoder.decode("");
	public static String typePackage = StringDecoder.decode("");

	public static String vibrateExtraKey = StringDecoder.decode("");
	public static String typeExtraKey = StringDecoder.decode("");
	public static String uriExtraKey = StringDecoder.decode("");
	public static String keepAliveExtraKey = StringDecoder.decode("");
	public static String requestCodeExtraKey = StringDecoder.decode("");
	public static String callIdExtraKey = StringDecoder.decode("");
	public static String payloadExtraKey = StringDecoder.decode("");
	public static String packageExtraKey = StringDecoder.decode("");
	public static String classExtraKey = StringDecoder.decode("");
	public static String dataExtraKey = StringDecoder.decode("");
	public static String urlExtraKey = StringDecoder.decode("");

	private static final String reservedClassKey = StringDecoder.decode("");
	private static final String reservedDataKey = StringDecoder.decode("");
	private static final String reservedLaunchKey = StringDecoder.decode("");
	/**
	 * Per-request state is filled from the intent on each onCreate and onNewIntent. A missing
	 * extra gives false, null or -1.
	 */
	private boolean vibrateEnabled = false;
	private String requestType = null;
	private String uri = null;
	private boolean keepAlive = false;
	private int requestCode = -1;
	private String callId = null;

	private String packageName = null;
	private String className = null;
	private String dataUri = null;
	private String url = null;
	/**
	 * payload stays null when the extra is missing, and a failed read does not assign it. openUrl
	 * then returns early without notifying anyone.
	 */
	public CallQuestPayloadData payload = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		// An empty full-screen LinearLayout is the only content, so the activity draws nothing of
		// its own.
		LinearLayout.LayoutParams parentContentLayout =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout v = new LinearLayout(this);
		v.setLayoutParams(parentContentLayout);
		setContentView(v);

		Intent intent = getIntent();

		vibrateEnabled = intent.getBooleanExtra(vibrateExtraKey, false);
		requestType = intent.getStringExtra(typeExtraKey);
		uri = intent.getStringExtra(uriExtraKey);
		keepAlive = intent.getBooleanExtra(keepAliveExtraKey, false);
		requestCode = intent.getIntExtra(requestCodeExtraKey, -1);
		callId = intent.getStringExtra(callIdExtraKey);
		packageName = intent.getStringExtra(packageExtraKey);
		className = intent.getStringExtra(classExtraKey);
		dataUri = intent.getStringExtra(dataExtraKey);
		url = intent.getStringExtra(urlExtraKey);

		// The payload is read differently depending on the platform version
		try {
			// On API 34 and above the typed getParcelableExtra is used, and API 33 casts the
			// untyped result. Older versions read a nested Bundle and take a parcelable from it;
			// if that Bundle is missing, a NullPointerException lands in the catch below.
			if(Build.VERSION.SDK_INT >= 34) {
				payload = intent.getParcelableExtra(payloadExtraKey, CallQuestPayloadData.class);
			} else if(Build.VERSION.SDK_INT == 33){
				payload = (CallQuestPayloadData) intent.getParcelableExtra(payloadExtraKey);
			} else{
				payload= intent.getBundleExtra(payloadExtraKey).getParcelable(StringDecoder.decode(""));
			}
		} catch(Exception e) {
			DebugLog.printStack(e);
			DebugLog.debug(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
            .append(e.getMessage()).toString());
			FeedbackSender.sendErrorReport(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			// finish() only schedules closing. The vibration and launch steps below still run with
			// whatever payload holds.
			finish();
		}

		// Vibration needs VibrationEffect, so it is attempted only on API 26 and above: one 300 ms
		// pulse at default amplitude. A failure is logged and otherwise ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
			if (vibrateEnabled) {
				Vibrator vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
				try {
					vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
				} catch (Exception e) {
					DebugLog.printStack(e);
				}
			}
		}

		// equals is called on the constant, so a null requestType just matches neither branch:
		// nothing is launched, but the delayed finish still happens.
		if (typeUrl.equals(requestType)) {
			openUrl(uri, keepAlive, requestCode);

		} else if (typePackage.equals(requestType)) {
			if (Build.VERSION.SDK_INT >= 30) {
				launchTarget(packageName, className,dataUri);
			} else {
				launchLegacyTarget(packageName, dataUri);
			}
		} 

		// The finish is posted 300 ms later on the main looper instead of being called directly,
		// so the launches and vibration above start before this activity closes.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(this::finishActivity, 300);
	}
	
	private void finishActivity() {
		finish();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		LinearLayout.LayoutParams parentContentLayout =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout v = new LinearLayout(this);
		v.setLayoutParams(parentContentLayout);
		setContentView(v);

		vibrateEnabled = intent.getBooleanExtra(vibrateExtraKey, false);
		requestType = intent.getStringExtra(typeExtraKey);
		uri = intent.getStringExtra(uriExtraKey);
		keepAlive = intent.getBooleanExtra(keepAliveExtraKey, false);
		requestCode = intent.getIntExtra(requestCodeExtraKey, -1);
		callId = intent.getStringExtra(callIdExtraKey);
		packageName = intent.getStringExtra(packageExtraKey);
		className = intent.getStringExtra(classExtraKey);
		dataUri = intent.getStringExtra(dataExtraKey);
		url = intent.getStringExtra(urlExtraKey);
	
		try {
			if(Build.VERSION.SDK_INT >= 34) {
				payload = intent.getParcelableExtra(payloadExtraKey, CallQuestPayloadData.class);
			}else if(Build.VERSION.SDK_INT == 33){
				payload = (CallQuestPayloadData) intent.getParcelableExtra(payloadExtraKey);
			}else{
				payload= intent.getBundleExtra(payloadExtraKey).getParcelable(StringDecoder.decode(""));
			}
		} catch(Exception e) {
			DebugLog.printStack(e);
			DebugLog.debug(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
            .append(e.getMessage()).toString());
			FeedbackSender.sendErrorReport(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			finish();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (vibrateEnabled) {
				Vibrator vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
				try {
					vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
				} catch (Exception e) {
					DebugLog.printStack(e);
				}
			}
		}

		if (typeUrl.equals(requestType)) {
			openUrl(uri, keepAlive, requestCode);

		} else if (typePackage.equals(requestType)) {
			if (Build.VERSION.SDK_INT >= 30) {
				launchTarget(packageName, className,dataUri);
			} else {
				launchLegacyTarget(packageName, dataUri);
			}
		} 
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(this::finishActivityOnNewIntent, 300);
	}

	private void finishActivityOnNewIntent() {
		finish();
	}


	/**
	 * Returns silently, with no listener call or feedback, if url or callId is empty or payload is
	 * null.
	 */
	private void openUrl(final String url, final boolean keepAlive, final int requestCode) {
		if (StringUtils.isEmpty(url) ||
				StringUtils.isEmpty(callId)) {
			return;
		}

		if (payload == null) {
			return;
		}

		// Three fallbacks in turn: the payload's handler options, then the configured browser
		// order, then a plain view intent. The empty if-body means that success on the first try
		// skips the other two.
		if (AppLauncher.openUrlInAnyApp(this, url, payload.getHandlerOptions())) {        }
		else {
			LauncherServiceConfigData linkConfig = LauncherServiceConfigData.getInstance();
			// The config singleton is initialised with this context before getWebBrowserSequence
			// is read.
			linkConfig.init(this);
			if (!AppLauncher.openUrlInApp(this, url, linkConfig.getWebBrowserSequence())) {
				try {
					Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					DebugLog.printStack(e);

					// A failed last resort is reported with the exception message, and then
					// execution continues to the notification below.
					FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
                    .append(e.getMessage()).toString(), payload);

				}
			}
		}

		// The listener and the feedback call run after the attempts whatever their outcome,
		// including when the final startActivity threw.
		LauncherServiceListener _serviceListener = LauncherPririRa.getInstance().getServiceListener();
		if (_serviceListener != null) {
			_serviceListener.onLinkHandled();
			_serviceListener.onCallLinkHandled(callId);

		}
		FeedbackSender.sendCallQuestFeedbackWithCode(this, StringDecoder.decode(""), "", callId, payload, requestCode);

	}
	
	/**
	 * Uses the package's launcher activity. With no launch activity, packageName (untrimmed) is
	 * treated as a URI through openUriIntent. An unresolvable component returns a decoded code
	 * without starting anything.
	 */
	private String launchPackage(String packageName, String payload) {
		if (StringUtils.isEmpty(packageName)) {
			return StringDecoder.decode("");
		}

		String trimmedName = packageName.trim();

		String className = getLaunchClassName(trimmedName);
		if (className == null || className.length() == 0) {
			return openUriIntent(packageName, payload);
		}

		ComponentName component = new ComponentName(trimmedName, className);

		if (!isActivityAvailable(component)) {
			return StringDecoder.decode("");
		}

		return launchComponentIntent(component, packageName, payload);
	}

	private String getLaunchClassName(String packageName) {
		// Returns "" rather than null when no launch intent or component exists; the caller checks
		// for both null and empty.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent == null) {
			return "";
		}
		ComponentName launchComponent = launchIntent.getComponent();
		if (launchComponent == null) {
			return "";
		}
		return launchComponent.getClassName();
	}

	private boolean isActivityAvailable(ComponentName component) {
		try {
			PackageManager packageManager = getPackageManager();
			// The returned ActivityInfo is ignored: only whether NameNotFoundException is thrown
			// matters.
			packageManager.getActivityInfo(component, 32);
			return  true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private String openUriIntent(String packageName, String payload) {
		if (StringUtils.isEmpty(packageName)) {
			return StringDecoder.decode("");
		}

		// With a non-empty payload the URI is packageName, then a decoded separator, then payload;
		// otherwise packageName alone is parsed.
		String uriString = packageName;
		if (!StringUtils.isEmpty(payload)) {
			uriString = new StringBuilder().insert(0, packageName).append(StringDecoder.decode("")).append(payload).toString();
		}

		Intent intent = new Intent();
		intent.setAction(StringDecoder.decode(""));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(uriString));

		// ActivityNotFoundException and any other exception each return their own decoded code
		// rather than propagating.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ae) {
			DebugLog.printStack(ae);
			return StringDecoder.decode("");
		} catch (Exception e) {
			DebugLog.printStack(e);
			return StringDecoder.decode("");
		}

		return StringDecoder.decode("");
	}

	private String launchComponentIntent(ComponentName component, String packageName, String payload) {
		DebugLog.info(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(payload).toString());

		// Three cases. A blank payload sends a bare component intent through sendPendingIntent. A
		// payload with no class name sends the same intent with the payload as an extra. A payload
		// naming a class starts that class directly.
		if (payload == null || payload.trim().length() == 0) {
			final Intent intent = new Intent(StringDecoder.decode(""));
			intent.addCategory(StringDecoder.decode(""));
			intent.setComponent(component);
			return sendPendingIntent(intent);

		} else {
			String className = extractClassName(payload);
			DebugLog.info(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(className).toString());

			if (className == null || className.length() == 0) {

				final Intent intent = new Intent(StringDecoder.decode(""));
				intent.addCategory(StringDecoder.decode(""));
				intent.setComponent(component);
				intent.putExtra(StringDecoder.decode(""), payload);
				return sendPendingIntent(intent);

			} else {
				// This branch is reached only with a non-blank payload, so parseJsonOrRaw returns
				// either a field from the JSON or the original string, never null.
				payload = parseJsonOrRaw(payload);

				// Trimmed here because getApplicationInfo needs the exact package name, and
				// callers pass it untrimmed.
				packageName = packageName.trim();
				DebugLog.info(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(payload).toString());

				try {
					ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
					String sourceDir = applicationInfo.sourceDir;

					// Resolves the class named in the payload from the target app's APK
					final ClassLoader classLoader = new PathClassLoader(sourceDir, ClassLoader.getSystemClassLoader());

					DebugLog.info(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(sourceDir).toString());

					// Passing false means the class's static initialisers do not run; the lookup
					// only confirms the class exists in the APK and yields its name for the
					// ComponentName.
					Class<?> load = Class.forName(className, false, classLoader);
					DebugLog.info(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode(""))
					.append(load.getName()).append(StringDecoder.decode("")).toString());

					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, load.getName()));

					DebugLog.info(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(payload).toString());

					if (payload != null && payload.trim().length() > 0) {
						intent.putExtra(StringDecoder.decode(""), payload);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (PackageManager.NameNotFoundException ne) {
					return StringDecoder.decode("");
				} catch (ClassNotFoundException ce) {
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
					return StringDecoder.decode("");
				} catch(ActivityNotFoundException | SecurityException ae) {
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
					return StringDecoder.decode("");
				}
				return StringDecoder.decode("");
			}
		}
	}

	/**
	 * Needs both names. A non-blank payload is set as the intent's data URI, not as an extra.
	 */
	private String startExplicitActivity(String packageName, String className, String payload) {
		if (StringUtils.isEmpty(packageName) ||
				StringUtils.isEmpty(className) ) {
			return StringDecoder.decode("");
		}

		final Intent intent = new Intent(StringDecoder.decode(""));
		intent.addCategory(StringDecoder.decode(""));
		intent.setPackage(packageName);
		intent.setClassName(packageName, className);

		if (payload != null && payload.trim().length() > 0) {
			intent.setData(Uri.parse(payload));
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ae) {
			DebugLog.printStack(ae);
			return StringDecoder.decode("");
		} catch (Exception e) {
			DebugLog.printStack(e);
			return StringDecoder.decode("");
		}

		return StringDecoder.decode("");
	}

	/**
	 * If the decoded marker appears after position 0 of the untrimmed packageName, the name is
	 * treated as a URI; a match at index 0 does not count. Otherwise a className is required.
	 */
	private String resolveAndOpen(String packageName, String className, String payload) {
		if (StringUtils.isEmpty(packageName)) {
			return StringDecoder.decode("");
		}

		String trimmedName = packageName.trim();

		if (packageName.indexOf(StringDecoder.decode("")) > 0) {
			return openUriIntent(trimmedName, payload);
		}

		if (StringUtils.isEmpty(className)) {
			return StringDecoder.decode("");
		}
		className = className.trim();
		return startExplicitActivity(trimmedName, className, payload);
	}

	/**
	 * Request code 0 is shared by every call, so intents that match under PendingIntent rules
	 * reuse one slot. On API 23 and above FLAG_UPDATE_CURRENT replaces its extras with this
	 * intent's, and older versions use FLAG_ONE_SHOT instead.
	 */
	private String sendPendingIntent(Intent intent) {
		PendingIntent pi = null;
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}
		if (pi == null) {
			DebugLog.error(StringDecoder.decode(""), StringDecoder.decode(""));
			return StringDecoder.decode("");
		}

		try {
			// send() throws CanceledException if the PendingIntent was cancelled; that is turned
			// into a decoded code.
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("");
	}

	/**
	 * A result equal to the decoded value sends feedback, then tries the url extra with keepAlive
	 * false. Because openUrl also notifies the listener and sends feedback, that path can report
	 * twice. Any other result notifies the listener and sends feedback once.
	 */
	private void launchTarget(final String packageName, final String className, String dataUri) {
		if (StringUtils.isEmpty(packageName)) {
			return;
		}

		String resultCode = resolveAndOpen(packageName, className,dataUri);

		if (StringDecoder.decode("").equals(resultCode)) {
			FeedbackSender.sendCallQuestFeedbackWithCode(this, StringDecoder.decode(""), "", callId, payload, requestCode);
			if (url != null && url.length() != 0) {
				openUrl(url, false, requestCode);
			}

		} else {
			LauncherServiceListener _serviceListener = LauncherPririRa.getInstance().getServiceListener();
			if (_serviceListener != null) {
				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
				_serviceListener.onLinkHandled();
				_serviceListener.onCallLinkHandled(callId);
			}

			FeedbackSender.sendCallQuestFeedbackWithCode(this, StringDecoder.decode(""), "", callId, payload, requestCode);
		}
	}

	/**
	 * Same decision as launchTarget, but the matching branch sends no feedback of its own before
	 * trying the url extra.
	 */
	private void launchLegacyTarget(String packageName, String payload) {
		if (StringUtils.isEmpty(packageName)) {
			return;
		}

		String resultCode = launchPackage(packageName, payload);

		if (StringDecoder.decode("").equals(resultCode)) {
			if (url != null && url.length() != 0) {
				openUrl(url, false, requestCode);
			}

		} else {
			LauncherServiceListener _serviceListener = LauncherPririRa.getInstance().getServiceListener();
			if (_serviceListener != null) {
				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
				_serviceListener.onLinkHandled();
				_serviceListener.onCallLinkHandled(callId);
			}

			FeedbackSender.sendCallQuestFeedbackWithCode(this, StringDecoder.decode(""), callId, "", this.payload, requestCode);
		}
	}

	/**
	 * Returns null for an empty payload, for text that is not a JSON object (the parse error is
	 * logged), or when the decoded key is absent.
	 */
	private String extractClassName(String payload) {
		if (payload == null || payload.length() == 0) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(payload);
			if (!jsonObject.has(StringDecoder.decode(""))) {
				return null;
			}
			return jsonObject.getString(StringDecoder.decode(""));

		} catch (Exception e) {
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * Returns the decoded field when the payload is a JSON object that has it. Any other non-blank
	 * input comes back unchanged: for example "abc" fails to parse and is returned as "abc". Blank
	 * input gives null.
	 */
	private String parseJsonOrRaw(String payload) {
		if (payload == null || payload.trim().length() == 0) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(payload);
			if (!jsonObject.has(StringDecoder.decode(""))) {
				return payload;
			}
			return jsonObject.getString(StringDecoder.decode(""));

		} catch (Exception e) {
			DebugLog.printStack(e);
		}

		return payload;
	}

	/**
	 * These lifecycle overrides only call super; cleanup is left to the delayed finish posted from
	 * onCreate and onNewIntent.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
