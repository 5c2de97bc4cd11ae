/*
 * Owns the floating window that shows an information push view on top of other apps. The caller
 * first sets a duration, then hands over a content view with setView, which also builds the
 * countdown timer, and sets the in-call flag. In-call mode adds the window as a 1x1 placeholder
 * with show() and later resizes it through updateLayout or updateCallLayout. Otherwise
 * updateLayout adds the window at full width. The shown, timerStarted and welcomeReported flags
 * make sure the timer starts and the welcome report is sent once per window, and dismiss removes
 * the window and stops the timer.
 */
package com.pririra.service.callquest.infopush;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherServiceListener;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.FeedbackSender;

import app.glue.CountdownTimerTask;
import app.glue.StringDecoder;

public class IPPrologueView {
	private final Context context;
	private WindowManager windowManager       = null;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * True only between a successful addView in show() or updateLayout and the next dismiss();
	 * dismiss uses it to decide whether removeView is needed.
	 */
	private boolean shown                     = false;

	private View containerView                = null;
	private CallQuestPayloadData payload      = null;
	/**
	 * Selects in-call mode: show() adds the window only when this is set, and updateLayout then
	 * calls updateViewLayout on the window that already exists instead of adding a new one.
	 */
	private boolean inCall                    = false;
	/**
	 * Not reset by dismiss, so the welcome report goes out at most once per instance even if the
	 * window is shown again.
	 */
	private boolean welcomeReported           = false;
	/**
	 * Keeps the countdown from being restarted on every layout update; dismiss clears it together
	 * with cancelling the timer.
	 */
	private boolean timerStarted              = false;

	private CountDownTimer countDownTimer;
	/**
	 * Seconds the window stays up; setDuration normalises it and setView reads it when building
	 * the timer, so setDuration must come first.
	 */
	private int durationSeconds;

	/**
	 * Constructor
	 * @param context Context instance
	 */
	public IPPrologueView(Context context, CallQuestPayloadData payload) {
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		this.context = context;
		// Default of 2 seconds, the same floor setDuration enforces.
		this.durationSeconds = 2;
		this.payload = payload;
	}

	/**
	 * Returns the status bar height in pixels, used as the y offset of top-aligned windows; it is
	 * 0 on extra-large screens, when the context is null, or when the dimension resource lookup
	 * finds no id.
	 */
	private int getStatusBarHeight() {
		if (context == null) return 0;

		int result = 0;

		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				break;
			default:
				int resourceId = context.getResources()
						.getIdentifier(StringDecoder.decode(""),
								StringDecoder.decode(""), StringDecoder.decode(""));
				if (resourceId > 0) {
					result = context.getResources().getDimensionPixelSize(resourceId);
				}
		}

		return result;
	}

	/**
	 * get window contents view
	 * @return contents view
	 */
	public View getView() {
		return containerView == null ? null : containerView;
    }

	/**
	 * Whether the window is shown
	 * @return true if the window is shown
	 */
	public boolean isShown() {
		return shown;
	}

	/**
	 * Window show ( delay time )
	 */
	public void show() {
		// Does nothing until setInCall(true) and setView have both been called.
		if (!inCall || containerView == null) return;

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		// A 1x1 window puts the view on screen early without covering anything; updateLayout or
		// updateCallLayout later resizes it to full width.
		int windowWidth  = 1;
		int windowHeight = 1;

		// create layout params
		layoutParams = new WindowManager.LayoutParams(windowWidth, windowHeight,
				WindowManager.LayoutParams.TYPE_TOAST,
				(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) |
						(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) |
						(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) |
						(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) |
						(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
				,
				PixelFormat.TRANSLUCENT);

		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		//Set window type
		if (Settings.canDrawOverlays(context)) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		windowManager = (WindowManager) context.getSystemService(StringDecoder.decode(""));
		// On failure shown stays false, so dismiss will not try to remove a view that was never
		// added; only token and display failures are reported, and other exceptions are only
		// logged.
		try {
			windowManager.addView(containerView, layoutParams);
		} catch (WindowManager.BadTokenException e) {
			DebugLog.printStack(e);
			FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
					"", StringDecoder.decode(""), payload);
			return;
		} catch (WindowManager.InvalidDisplayException e) {
			DebugLog.printStack(e);
			FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
					"", StringDecoder.decode(""), payload);
			return;
		} catch (Exception e) {
			DebugLog.printStack(e);
			return;
		}

		shown = true;

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
				"", StringDecoder.decode(""), payload);
	}

	/**
	 * Set prepare duration time to display
	 * @param second loading time to second
	 */
	public void setDuration(int second) {
		// -1 selects a long display of 600 seconds; any other value is raised to at least 2, e.g.
		// 0 becomes 2 and 5 stays 5.
		if (second == -1) {
			durationSeconds = 600;
		} else {
			durationSeconds = Math.max(second, 2);
		}
	}

	/**
	 * Pre-configured In-call state
	 * @param flag In-call state
	 */
	public void setInCall(boolean flag) {
		this.inCall = flag;
	}

	/**
	 * Set content view
	 * @param view contents view
	 */
	public void setView(View view) {
		if (view == null) return;

		this.containerView = view;
		// The timer runs one second longer than the duration and ticks each second, e.g. duration
		// 2 gives 3000 ms in total; it is created here but started only by updateLayout or
		// updateCallLayout.
		countDownTimer = new CountdownTimerTask(this, (durationSeconds + 1) * 1000L, 1000L);
	}

	/**
	 * Update window layout
	 */
	public void updateLayout() {
		// Payload is required because the telephony manager is chosen by the payload's phone
		// number.
		if (containerView == null || context == null || payload == null) return;

		DebugLog.debug(StringDecoder.decode(""),
				StringDecoder.decode(""));

		//Window parameter
		int windowWidth  = WindowManager.LayoutParams.MATCH_PARENT;
		int windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;

		// create layout params
		layoutParams = new WindowManager.LayoutParams(windowWidth, windowHeight,
				WindowManager.LayoutParams.TYPE_TOAST,
				(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) |
						(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) |
						(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) |
						(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) |
						(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
				,
				PixelFormat.TRANSLUCENT);

		// Uses the telephony manager that matches the payload number and falls back to the default
		// service when none matches.
		TelephonyManager tm = DeviceUtils.getTelephonyManagerForNumber(context, payload.getPhoneNumber());
		if (tm == null) {
			tm = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
		}

		// During an active call (off-hook) the window sits at the top just below the status bar;
		// while in-call mode but not yet off-hook it stays centred vertically.
		if (inCall) {
			//@formatter:off
			if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.x = 0;
				layoutParams.y = getStatusBarHeight();
			} else {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			}
			//@formatter:on
		} else {
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = 0;
			layoutParams.y = getStatusBarHeight();
		}

		//Set window type
		if (Settings.canDrawOverlays(context)) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		windowManager = (WindowManager) context.getSystemService(StringDecoder.decode(""));
		try {
			// In-call mode expects show() to have added the view already, so the window is only
			// resized here; outside it this call adds the window itself.
			if (inCall) {
				windowManager.updateViewLayout(containerView, layoutParams);
			} else {
				windowManager.addView(containerView, layoutParams);
			}
		} catch (WindowManager.BadTokenException e) {
			DebugLog.printStack(e);
			FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
					"", StringDecoder.decode(""), payload);
			return;
		} catch (WindowManager.InvalidDisplayException e) {
			DebugLog.printStack(e);
			FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
					"", StringDecoder.decode(""), payload);
			return;
		} catch (Exception e) {
			DebugLog.printStack(e);
			return;
		}

		// Placed after a successful add or update, so a failed attach returns early and never
		// starts the timer.
		if (countDownTimer != null && !timerStarted) { // start timer first
			countDownTimer.start();
			timerStarted = true;
		}

		shown = true;

		// check service launching
		LauncherServiceListener mServiceListener =
				LauncherPririRa.getInstance().getServiceListener();
		if (mServiceListener != null) {
			DebugLog.debug(StringDecoder.decode(""),
					StringDecoder.decode(""));
			mServiceListener.onService();
		}

		// Report
		if (welcomeReported == false) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
					"", StringDecoder.decode(""), payload);
			welcomeReported = true;
		}
	}

	/**
	 * Close window
	 */
	public void dismiss() {
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		// Nothing was ever set up, so there is nothing to remove or cancel.
		if (windowManager == null && containerView == null) {
			return;
		}

		try {
			// removeView is attempted only for a window this instance actually added; a view that
			// is no longer attached raises IllegalArgumentException, which is logged.
			if (shown && windowManager != null) {
				windowManager.removeView(containerView);
			}
			shown = false;
		} catch (IllegalArgumentException e) {
			DebugLog.printStack(e);
		}

		// With the view cleared, show(), updateLayout and updateCallLayout all return early until
		// setView supplies a new view.
		containerView = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		timerStarted = false;
	}

	/**
	 * Repositions an already attached in-call window to full width at the top below the status
	 * bar, whatever the call state. It needs a window manager from an earlier show() or
	 * updateLayout. Exceptions from the update are only logged, and the timer start and welcome
	 * report below still run afterwards.
	 */
	@SuppressWarnings("deprecation")
		/**
	 * Update information push view layout ( If Call is active )
	 */
	public void updateCallLayout() {
		if (!inCall || context == null) {
			return;
		}
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		if (windowManager == null || containerView == null) {
			return;
		}

		//Window parameter
		int windowWidth = WindowManager.LayoutParams.MATCH_PARENT;
		int windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;

		// create layout params
		layoutParams = new WindowManager.LayoutParams(windowWidth, windowHeight,
				WindowManager.LayoutParams.TYPE_TOAST,
				(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) |
						(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) |
						(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) |
						(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) |
						(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
				,
				PixelFormat.TRANSLUCENT);

		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = 0;
		layoutParams.y = getStatusBarHeight();

		//Set window type
		if (Settings.canDrawOverlays(context)) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		try {
			windowManager.updateViewLayout(containerView, layoutParams);
		} catch (Exception e) {
			DebugLog.printStack(e);
		}

		if (countDownTimer != null && !timerStarted) { // start timer first
			countDownTimer.start();
			timerStarted = true;
		}

		if (welcomeReported == false) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			FeedbackSender.sendCallQuestFeedbackWithExtra(context, StringDecoder.decode(""),
					"", StringDecoder.decode(""), payload);
			welcomeReported = true;
		}
	}
}
