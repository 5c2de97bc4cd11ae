/*
 * Holds two inflated child layouts, a floating button and a message panel as wide as the screen,
 * and shows one or the other. Clicks become Message objects for the handler given at construction:
 * a tap on the button posts 1002, and a click on a view whose id matches a looked-up resource
 * posts 1003. Drags on the button post per-move deltas (2002) and the release position (2001) to a
 * second handler, which setRestoreHandler supplies later. The touch fields lastRawX, lastRawY and
 * dragged carry state across the events of one gesture. release drops both handlers and both
 * layouts, so later show calls do nothing, and stops the button's frame animation.
 */
package com.pririra.service.visualars.webview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririra.util.DebugLog;
import com.pririra.util.ResourceUtil;
import com.pririra.util.StringUtils;

import static app.glue.StringDecoder.decode;

public class FloatingOverlayView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = decode("");
	
	private Context context = null;
	private Handler eventHandler = null;
	private Handler restoreHandler = null;
	
	private int lastRawX = 0;
	private int lastRawY = 0;
	private boolean dragged = false;
	
	private RelativeLayout buttonLayout;
	private Button floatButton;
	
	private RelativeLayout messageLayout;
	private TextView messageView;
	
	private AnimationDrawable animation = null;
	
	public FloatingOverlayView(Context context, Handler handler) {
		super(context);
		// Passing 0 asks for no system UI flags while this view is shown.
		this.setSystemUiVisibility(0);
		
		// With a missing context or handler, initViews is skipped and both layouts stay null, so
		// every show method returns at once.
		if(context == null || handler == null) {
			return;
		}
		
		this.context = context;
		this.eventHandler = handler;
		
		this.initViews();
	}
	
	
	private void postEvent(int eventId) {
		this.postMessage(eventId, null);
	}
	
	/**
	 * The two ints travel as arg1 and arg2; the event is dropped until setRestoreHandler has
	 * supplied a handler, and again after release.
	 */
	private void postRestoreEvent(int eventId, int x, int y) {
		if(this.restoreHandler == null) {
			return;
		}
		Message msg = Message.obtain(this.restoreHandler, eventId, x, y);
		this.restoreHandler.sendMessage(msg);
	}
	
	/**
	 * The object travels as obj; nothing is sent once release has cleared the handler.
	 */
	private void postMessage(int eventId, Object object) {
		if(this.eventHandler == null) {
			return;
		}
		Message msg = Message.obtain(this.eventHandler, eventId, object);
		this.eventHandler.sendMessage(msg);
	}
	
	
	/**
	 * Needs a non-null context, so it only works while initViews runs after a successful
	 * construction.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(decode(""));
		Display d = wm.getDefaultDisplay();
		d.getMetrics(dm);
		
		return dm.widthPixels;
	}
	
	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// attachToRoot is false so the parent's layout params are applied while the view is added
		// explicitly further down.
		this.buttonLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getResourceId(context, decode(""), decode("")), this, false);
		this.floatButton = buttonLayout.findViewById(ResourceUtil.getResourceId(context, decode(""), decode("")));
		this.floatButton.setTag(Integer.valueOf(100));
		this.floatButton.setOnClickListener(this);
		this.floatButton.setOnTouchListener(this);
		buttonLayout.setVisibility(View.VISIBLE);
		
		// The cast requires the button's background to be an AnimationDrawable, otherwise it
		// throws ClassCastException.
		this.animation = (AnimationDrawable)floatButton.getBackground();
		
		this.addView(buttonLayout);
		
		DebugLog.debug(decode(""), decode(""));
		messageLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getResourceId(context, decode(""), decode("")), this, false);
		// The panel is forced to the full display width in pixels, with height wrapping its
		// content.
		messageLayout.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth(), LayoutParams.WRAP_CONTENT));
		messageView = messageLayout.findViewById(ResourceUtil.getResourceId(context, decode(""), decode("")));
		ImageView closeButton = messageLayout.findViewById(ResourceUtil.getResourceId(context, decode(""), decode("")));
		closeButton.setOnClickListener(this);
		// The panel is added after the button, so it draws above it; its visibility stays as
		// inflated until a show method runs.
		this.addView(messageLayout);
	}
	
	/**
	 * messageView and floatButton keep their references, but the null layouts make
	 * showMessageView, showMessage and showButton return early from now on.
	 */
	public void release() {
		this.eventHandler = null;
		this.context = null;
		this.restoreHandler = null;
		this.buttonLayout = null;
		this.messageLayout = null;
		
		if(this.animation != null) {
			if(this.animation.isRunning()) {
				this.animation.stop();
			}
			this.animation = null;
		}
	}
	
	
	public void showMessageView() {
		if(this.messageLayout == null || this.buttonLayout == null) {
			return;
		}
		try {
			buttonLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			DebugLog.printStack(e);
		}
	}
	
	public void showMessage(PayloadHolder data) {
		if(messageLayout == null || buttonLayout == null) {
			return;
		}
		// data and its getData() must be non-null; blank text leaves both layouts as they are.
		String message = data.getData().getText();
		if(StringUtils.isBlank(message)) {
			return;
		}
		
		DebugLog.debug(decode(""), decode("") + message);
		
		// If the field is unset, the id is searched across this whole frame instead of only the
		// panel.
		if(this.messageView == null) {
			messageView = findViewById(ResourceUtil.getResourceId(context, decode(""), decode("")));
		}
		try {
			messageView.setText(message);
			buttonLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			DebugLog.printStack(e);
		}
	}
	
	public void showButton() {
		if(messageLayout == null || buttonLayout == null) {
			return;
		}
		buttonLayout.setVisibility(View.VISIBLE);
		messageLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both animation methods do nothing when there's no animation or it's already in the requested
	 * state.
	 */
	public void startAnimation() {
		if(this.animation == null || this.animation.isRunning()) {
			return;
		}
		this.animation.start();
	}
	
	public void stopAnimation() {
		if(this.animation == null || !this.animation.isRunning()) {
			return;
		}
		this.animation.stop();
	}
	
	@Override
	public void onClick(View view) {
		DebugLog.debug(decode(""), decode(""));
		int ID = view.getId();
		// The button is matched by identity, and any other view by its resource id, so a view
		// without that id posts nothing.
		if(view == this.floatButton) {
			postEvent(1002);
		} else if(ID == ResourceUtil.getResourceId(context, decode(""), decode(""))) {
			postEvent(1003);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the button go on with its own handling, so a plain tap still
		// reaches onClick.
		if(view != floatButton) {
			return false;
		}
		
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = rawX;
			lastRawY = rawY;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at (100,200), then a move to (104,197) posts 2002 with arg1=4 and
			// arg2=-3, and the stored point moves so the next delta is relative to (104,197).
			int dx = rawX - lastRawX;
			int dy = rawY - lastRawY;
			lastRawX = rawX;
			lastRawY = rawY;
			if (dx != 0 || dy != 0) {
				dragged = true;
			}
			// A move event is posted even when both deltas are zero; only a non-zero one marks the
			// gesture as a drag.
			postRestoreEvent(2002, dx, dy);
			break;
		case MotionEvent.ACTION_UP:
			// Unlike 2002, this carries absolute raw screen coordinates rather than a delta.
			postRestoreEvent(2001, rawX, rawY);
			// a drag is not also a tap: the release is taken here, so onClick posts nothing
			if (dragged) {
				view.setPressed(false);
				return true;
			}
			break;
		}
		
		return false;
	}
	
	public void setRestoreHandler(Handler handler) {
		// Null is ignored, so an existing handler stays; only release clears it.
		if(handler == null) {
			return;
		}
		this.restoreHandler = handler;
	}
}
