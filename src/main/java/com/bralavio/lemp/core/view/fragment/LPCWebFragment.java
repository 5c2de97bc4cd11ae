/*
 * A fragment that hosts a page in a web view and builds native chrome around it: a title bar, a
 * bottom toolbar, two slide-out sidebars and a popup web layer. The layout comes from AppConfig
 * defaults and the launch arguments in onActivityCreated, and setApp can rebuild it later from
 * JSON the page sends. Native code talks to the page by loading javascript: URLs that call
 * LEMPCore.EventManager or LEMPCore.CallbackManager responders, or that assign LEMP.MStorage and
 * LEMP.FStorage. The inherited flag showingPopupView decides whether the popup web view or the
 * main one gets each message. The LPCManager singleton is pointed at this fragment on resume and
 * on every native button click.
 */
package com.bralavio.lemp.core.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bralavio.lemp.core.R;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.JsonUtil;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.webview.LPCWebView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so it is used through subclasses. The class is also its own OnClickListener,
 * so every native button and sidebar handle it creates is routed through onClick.
 */
abstract public class LPCWebFragment extends LPCFragment implements OnClickListener {
	private final String TAG = "LPCWebFragment";
	/**
	 * Selects the branch of resume: when true, resume refreshes storage without firing onResume
	 * and then sets it back to false.
	 */
	private boolean isFirst = false;
	/**
	 * Page path read from the target_page argument; it is turned into a URL by ImageWrapper.getUri
	 * and matched against AppConfig.HOME_PAGE_LIST by isHome.
	 */
	private String targetPage;
	/**
	 * Set from the fixlayer argument. When non-empty, setHeader takes its layout from the matching
	 * AppConfig.titlebarsConfig entry, and buttonEvent also looks at the callback tag that those
	 * header buttons carry.
	 */
	private String fixLayerKey = "";
	/**
	 * The three header areas are created anew by setHeader and again by setApp; views placed in an
	 * earlier instance go away with it.
	 */
	private LinearLayout headerLeftLayout;
	private LinearLayout headerTitleLayout;
	private LinearLayout headerRightLayout;
	/**
	 * The header_view layout inside wrapper; the left, title and right areas are added to it in
	 * that order.
	 */
	private LinearLayout headerLayout;
	/**
	 * The bottom_view layout inside wrapper, filled by setBottom and by setApp.
	 */
	private LinearLayout toolbarLayout;
	/**
	 * Cached LPCManager singleton, assigned in buttonEvent, resume and onResume. showFragment and
	 * onHiddenChanged read it without assigning it, so one of those three must have run first.
	 */
	private LPCManager manager;
	/**
	 * The auto-hide flags (toolHidden, titleHidden) and visibility flags (toolVisible,
	 * titleVisible) start from AppConfig in setHeader and setBottom, and setApp's auto_hidden and
	 * visible keys override them. onConfigurationChanged reads them to hide bars in landscape and
	 * restore them in portrait.
	 */
	private boolean toolHidden;
	private boolean toolVisible;
	private boolean titleHidden;
	private boolean titleVisible;
	/**
	 * Root view of this fragment; every lookup (main_view, header_view, bottom_view, popup,
	 * pop_scroll, wrapper) goes through it. It must be set before onActivityCreated, which
	 * dereferences it first.
	 */
	public View wrapper;

	//////////////////////////////////////////////////////////////////////////////
	// Sidebar
	//////////////////////////////////////////////////////////////////////////////
	protected LinearLayout rightSidebarContainer;
	/**
	 * The outer container holds the button column (44 dp wide, 210 dp tall) and the handle image.
	 * The margins set in makeRightSidebar and makeLeftSidebar keep the column off-screen until the
	 * handle is tapped.
	 */
	protected LinearLayout rightSidebarButtonContainer;
	/**
	 * onClick compares the clicked view to rightHandle and leftHandle by identity, so these must
	 * stay the same instances that carry the click listener.
	 */
	protected ImageView rightHandle;
	/**
	 * The open flags start false, are reset by each make...Sidebar call, and are flipped by the
	 * open... toggles.
	 */
	protected boolean isRightSidebarOpened = false;
	protected LinearLayout leftSidebarContainer;
	protected LinearLayout leftSidebarButtonContainer;
	protected ImageView leftHandle;
	protected boolean isLeftSidebarOpened = false;
	//////////////////////////////////////////////////////////////////////////////

	private void buttonEvent(View v) {
		try {
			// Title bar, toolbar and default back buttons store their action under the id that
			// RUtil resolves for "action"; a view without that tag yields null here.
			String action = (String) v.getTag(RUtil.getIdR(getActivity(), "action"));
			// Header buttons built from a fixlayer titlebarsConfig entry carry only a "callback"
			// tag. This fallback applies only when a fixLayerKey is in force and no action tag was
			// found.
			if (fixLayerKey.length() > 0 && action == null) {
				action = (String) v.getTag(RUtil.getIdR(getActivity(), "callback"));
			}
			manager = LPCManager.getInstance();

			// The manager's activity and plain web view slots are cleared and this fragment and
			// its main web view are set, so the callback goes to this fragment's page rather than
			// to a previous target.
			manager.setActivity(null);
			manager.setWebView(null);
			manager.setFragment(this);
			manager.setFWebView(this.fWebView);

			// A null action, from a view with neither tag, is still passed on; what the manager
			// does with it is up to sendCallback.
			manager.sendCallback(action, "nativeButtonClick", new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A BitmapDrawable is returned as its own bitmap without copying. Any other drawable is
	 * painted onto a new ARGB_8888 bitmap at its intrinsic size.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {        // Drawable을 Bitmap 변환
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and Bitmap.createBitmap throws
		// IllegalArgumentException for a width or height of zero or less. That exception is not an
		// IOException, so the header and title callers do not catch it.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * An entry counts as a button only if it is a JSONObject with control_id, image_name or
	 * IMAGENAME. Strings, numbers, arrays and JSONObject.NULL are rejected, and callers skip such
	 * entries with a log line.
	 */
	private boolean isButtonObject(Object object) {
		boolean isButtonObject = false;
		if (object instanceof JSONObject) {
			JSONObject buttonObject = (JSONObject) object;
			if (buttonObject.has("control_id") || buttonObject.has("image_name") || buttonObject.has("IMAGENAME")) {
				isButtonObject = true;
			}
		}
		return isButtonObject;
	}

	/**
	 * The fragment is home when any entry in AppConfig.HOME_PAGE_LIST contains targetPage as a
	 * substring. The loop does not stop at the first match, but the result is the same. A null
	 * list, or an exception while reading it, leaves the result false unless a match was already
	 * found.
	 */
	private boolean isHome(String targetPage) {
		boolean isHome = false;
		try {
			if (AppConfig.HOME_PAGE_LIST != null) {
				int len = AppConfig.HOME_PAGE_LIST.length();
				for (int i = 0; i < len; i++) {
					// The test runs from entry to page: an entry "www/html/main.html" matches a
					// targetPage of "main.html", but an entry "main.html" does not match a
					// targetPage of "www/html/main.html".
					if (AppConfig.HOME_PAGE_LIST.getString(i).contains(targetPage)) {
						isHome = true;
					}
				}
			} else {
				return isHome;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHome;
	}

	/**
	 * Builds or refreshes the left sidebar from a left_toolbar object and places it in the wrapper
	 * FrameLayout in its closed state. The containers and the handle are created once and reused,
	 * so later calls restyle and refill the same views. A JSONException from a button entry
	 * escapes to the caller, which in setApp abandons the rest of the layout update.
	 */
	public void makeLeftSidebar(JSONObject obj) throws JSONException {
		// Sizes are given in dp and converted to pixels. At density 2.0 the column is 44 dp = 88
		// px wide and 210 dp = 420 px tall, the handle is 50 x 180 px, and each button icon is 88
		// px square.
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				210, getResources().getDisplayMetrics());
		int leftSidebarContainerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				44, getResources().getDisplayMetrics());
		int handleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				25, getResources().getDisplayMetrics());
		int handleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				90, getResources().getDisplayMetrics());
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				44, getResources().getDisplayMetrics());

		String imageName = "";
		String action = "";

		// Created only on the first call. Later calls keep the instance, which the wrapper may
		// already hold as a child.
		if (leftSidebarContainer == null) {
			leftSidebarContainer = new LinearLayout(getActivity());
			leftSidebarContainer.setOrientation(LinearLayout.HORIZONTAL);
			leftSidebarContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			leftSidebarContainer.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		if (leftSidebarButtonContainer == null) {
			leftSidebarButtonContainer = new LinearLayout(getActivity());
			leftSidebarButtonContainer.setLayoutParams(new ViewGroup.LayoutParams(leftSidebarContainerWidth,
					h));
			leftSidebarButtonContainer.setGravity(Gravity.CENTER);
		}

		// With a non-empty image_name, that image becomes the column background. An empty
		// image_name leaves the current background unchanged, and a missing key applies the
		// sidebar_bg drawable. A failed image load only prints the error.
		if (obj.has("image_name")) {
			String bottom = obj.getString("image_name");
			if (bottom.length() > 0) {
				try {
					leftSidebarButtonContainer.setBackgroundDrawable(ImageWrapper.getDrawable(bottom, getActivity()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			leftSidebarButtonContainer.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_bg"), null));
		}

		// The handle starts with the sidebar_handle_left_open drawable; openLeftSidebar swaps it
		// between the open and close images.
		if (leftHandle == null) {
			leftHandle = new ImageView(getActivity());
			leftHandle.setLayoutParams(new ViewGroup.LayoutParams(handleWidth, handleHeight));
			leftHandle.setBackground(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_handle_left_open"), null));
			leftHandle.setOnClickListener(this);
		}


		// Existing buttons are removed only when a non-empty buttons array arrives. A missing or
		// empty array keeps whatever buttons a previous call added.
		if (obj.has("buttons") && obj.getJSONArray("buttons").length() > 0) {
			JSONArray arrayButtons = obj.getJSONArray("buttons");

			leftSidebarButtonContainer.removeAllViews();
			leftSidebarButtonContainer.setOrientation(LinearLayout.VERTICAL);

			for (int i = 0; i < arrayButtons.length(); i++) {
				Object objectButtons = arrayButtons.get(i);
				if (!isButtonObject(objectButtons)) {
					Logger.d(TAG, "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
					continue;
				} else {
					JSONObject jsonButtons = (JSONObject) arrayButtons.get(i);
					// Any entry that passes isButtonObject is read with getString, which throws
					// JSONException if image_name or action is missing, for example in an entry
					// that has only control_id.
					imageName = jsonButtons.getString("image_name");
					action = jsonButtons.getString("action");
				}

				Logger.d(TAG, "imageName::" + imageName);
				Logger.d(TAG, "action::" + action);

				LinearLayout buttonContainer = new LinearLayout(getActivity());
				// Each button cell has weight 1 in the vertical column, so the cells split the 210
				// dp height equally: three buttons at density 2.0 get 140 px each.
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
				buttonContainer.setLayoutParams(params);
				buttonContainer.setGravity(Gravity.CENTER);
				buttonContainer.setOrientation(LinearLayout.VERTICAL);
				ImageView bitmap = null;
				// An entry whose image_name is empty gets no view at all, but i keeps counting, so
				// control_seq is the position in the JSON array, not the position on screen.
				if (!imageName.equals("")) {
					try {
						bitmap = new ImageView(this.getActivity());
						Drawable iconDrawable = ImageWrapper.getDrawable(imageName, getActivity());
						bitmap.setImageDrawable(iconDrawable);
					} catch (Exception e) {
						e.printStackTrace();
					}

					bitmap.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
					bitmap.setOnClickListener(this);
					// The action and control_seq tags use the R.id constants directly, while
					// buttonEvent reads the action through RUtil.getIdR(…, "action").
					bitmap.setTag(R.id.action, action);
					bitmap.setTag(R.id.control_seq, String.valueOf(i));
					bitmap.setBackgroundColor(Color.TRANSPARENT);

					buttonContainer.addView(bitmap);
					leftSidebarButtonContainer.addView(buttonContainer);
				}
			}
		}

		// The column is added first and the handle second, so the handle sits just to the right of
		// the column and stays visible when the column is pushed off-screen.
		leftSidebarContainer.removeAllViews();
		leftSidebarContainer.addView(leftSidebarButtonContainer);
		leftSidebarContainer.addView(leftHandle);

		// 닫아놓는다.
		isLeftSidebarOpened = false;

		// The container is removed before it is added because a view that already has a parent
		// makes addView throw IllegalStateException; this lets makeLeftSidebar run more than once.
		FrameLayout wrapper = (FrameLayout) this.wrapper.findViewById(R.id.wrapper);
		wrapper.removeView(this.leftSidebarContainer);
		wrapper.addView(this.leftSidebarContainer);

		// The negative left margin moves the container left by the column width. At density 2.0
		// this is -88 px, so the 88 px column is off-screen and the handle starts at the wrapper's
		// left edge. The wrapper is a FrameLayout, so the container's layout params are
		// FrameLayout.LayoutParams by this point.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)leftSidebarContainer.getLayoutParams();
		params.setMargins(-leftSidebarContainerWidth, 0, 0, 0);
		leftSidebarContainer.setLayoutParams(params);
	}

	/**
	 * Mirror of makeLeftSidebar for a right_toolbar object. The container is gravity-right, the
	 * handle comes before the column, and the column is hidden past the right edge with a negative
	 * right margin.
	 */
	public void makeRightSidebar(JSONObject obj) throws JSONException {
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				210, getResources().getDisplayMetrics());
		int rightSidebarContainerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				44, getResources().getDisplayMetrics());
		int handleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				25, getResources().getDisplayMetrics());
		int handleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				90, getResources().getDisplayMetrics());
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				44, getResources().getDisplayMetrics());

		String imageName = "";
		String action = "";

		if (rightSidebarContainer == null) {
			rightSidebarContainer = new LinearLayout(getActivity());
			rightSidebarContainer.setOrientation(LinearLayout.HORIZONTAL);
			rightSidebarContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			rightSidebarContainer.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		if (rightSidebarButtonContainer == null) {
			rightSidebarButtonContainer = new LinearLayout(getActivity());
			rightSidebarButtonContainer.setLayoutParams(new ViewGroup.LayoutParams(rightSidebarContainerWidth,
					h));
			rightSidebarButtonContainer.setGravity(Gravity.CENTER);
		}

		if (obj.has("image_name")) {
			String bottom = obj.getString("image_name");
			if (bottom.length() > 0) {
				try {
					rightSidebarButtonContainer.setBackgroundDrawable(ImageWrapper.getDrawable(bottom, getActivity()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			rightSidebarButtonContainer.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_bg"), null));

		}

		if (rightHandle == null) {
			rightHandle = new ImageView(getActivity());
			rightHandle.setLayoutParams(new ViewGroup.LayoutParams(handleWidth, handleHeight));
			rightHandle.setBackground(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_handle_right_open"), null));
			rightHandle.setOnClickListener(this);
		}


		if (obj.has("buttons") && obj.getJSONArray("buttons").length() > 0) {
			JSONArray arrayButtons = obj.getJSONArray("buttons");

			rightSidebarButtonContainer.removeAllViews();
			rightSidebarButtonContainer.setOrientation(LinearLayout.VERTICAL);

			for (int i = 0; i < arrayButtons.length(); i++) {
				Object objectButtons = arrayButtons.get(i);
				if (!isButtonObject(objectButtons)) {
					Logger.d(TAG, "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
					continue;
				} else {
					JSONObject jsonButtons = (JSONObject) arrayButtons.get(i);
					imageName = jsonButtons.getString("image_name");
					action = jsonButtons.getString("action");
				}

				Logger.d(TAG, "imageName::" + imageName);
				Logger.d(TAG, "action::" + action);

				LinearLayout buttonContainer = new LinearLayout(getActivity());
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
				buttonContainer.setLayoutParams(params);
				buttonContainer.setGravity(Gravity.CENTER);
				buttonContainer.setOrientation(LinearLayout.VERTICAL);
				ImageView bitmap = null;
				if (!imageName.equals("")) {
					try {
						bitmap = new ImageView(this.getActivity());
						Drawable iconDrawable = ImageWrapper.getDrawable(imageName, getActivity());
						bitmap.setImageDrawable(iconDrawable);
					} catch (Exception e) {
						e.printStackTrace();
					}

					bitmap.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
					bitmap.setOnClickListener(this);
					bitmap.setTag(R.id.action, action);
					bitmap.setTag(R.id.control_seq, String.valueOf(i));
					bitmap.setBackgroundColor(Color.TRANSPARENT);

					buttonContainer.addView(bitmap);
					rightSidebarButtonContainer.addView(buttonContainer);
				}
			}
		}

		// The handle is added before the column so it stays visible on the left of the column once
		// the column is pushed past the right edge.
		rightSidebarContainer.removeAllViews();
		rightSidebarContainer.addView(rightHandle);
		rightSidebarContainer.addView(rightSidebarButtonContainer);

		// 닫아놓는다.
		isRightSidebarOpened = false;

		FrameLayout wrapper = (FrameLayout) this.wrapper.findViewById(R.id.wrapper);
		wrapper.removeView(rightSidebarContainer);
		wrapper.addView(rightSidebarContainer);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)rightSidebarContainer.getLayoutParams();
		// A right margin of minus the column width (-88 px at density 2.0) pushes the column
		// beyond the wrapper's right edge.
		params.setMargins(0, 0, -rightSidebarContainerWidth, 0);
		rightSidebarContainer.setLayoutParams(params);
	}

	/**
	 * Toggles the left sidebar. Opening slides the whole container right by the column width over
	 * 300 ms and shows the close handle image; closing slides it back to translation 0.
	 * Translation is added on top of the negative margin set in makeLeftSidebar, so r must equal
	 * that 44 dp column width for the column to end flush with the left edge. It assumes
	 * makeLeftSidebar has run, because the containers are otherwise null.
	 */
	private void openLeftSidebar() {
		int r = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				44, getResources().getDisplayMetrics());
		if (!isLeftSidebarOpened) {
			leftSidebarButtonContainer.setVisibility(View.VISIBLE);

			leftSidebarContainer.animate().translationX(r).setDuration(300).start();

			leftHandle.setBackground(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_handle_left_close"), null));
		} else {
			leftSidebarContainer.animate().translationX(0).setDuration(300).start();

			leftHandle.setBackground(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_handle_left_open"), null));
		}

		// The flag flips right away, while the animation is still running, so a second tap
		// reverses from wherever the container is.
		isLeftSidebarOpened = !isLeftSidebarOpened;
	}

	/**
	 * Right-hand counterpart of openLeftSidebar: opening translates by minus the 44 dp column
	 * width, pulling the off-screen column in from the right edge.
	 */
	private void openRightSidebar() {
		int r = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				44, getResources().getDisplayMetrics());
		if (!isRightSidebarOpened) {
			rightSidebarContainer.animate().translationX(-r).setDuration(300).start();

			rightHandle.setBackground(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_handle_right_close"), null));
		} else {
			rightSidebarContainer.animate().translationX(0).setDuration(300).start();

			rightHandle.setBackground(ResourcesCompat.getDrawable(getResources(),
					RUtil.getDrawableR(getActivity(), "sidebar_handle_right_open"), null));
		}

		isRightSidebarOpened = !isRightSidebarOpened;
	}

	/**
	 * Routes the back key. With the popup showing, either the popup page gets an onBackButton
	 * event (popupBackAction) or the popup is closed with no callback. Otherwise either the main
	 * page gets onBackButton (backAction) or the hosting LPCFragmentActivity handles it. The
	 * activity must be an LPCFragmentActivity or the cast throws.
	 */
	@Override
	public void backPressed() {
		if (showingPopupView) {
			if (popupBackAction) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
						// The page-side events are posted to the UI thread because WebView methods
						// must be called on the thread that owns the view.
						popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
					}
				});
			} else {
				// An empty callback name makes closePopupview skip the callback to the main page.
				this.closePopupview("", new JSONObject());
			}
		} else {
			if (backAction) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
						fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
					}
				});
			} else {
				((LPCFragmentActivity) getActivity()).backPressed();
			}
		}
	}

	/**
	 * Empty hook; page-load completion needs no native handling here.
	 */
	@Override
	public void pageFinished(WebView view, String url) {

	}

	/**
	 * Closes the popup layer on the UI thread. It clears showingPopupView first, so later events
	 * and callbacks go to the main web view again, then hides the popup and its scroll view, drops
	 * the popup web view and hides the soft keyboard. If successFail is non-empty, the main page's
	 * CallbackManager receives that name with arguments as its message.
	 */
	public void closePopupview(final String successFail, final JSONObject arguments) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				showingPopupView = false;

				LinearLayout main = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "main_view"));
				main.setClickable(true);

				ScrollView scroll = (ScrollView) wrapper.findViewById(RUtil.getIdR(getActivity(), "pop_scroll"));
				LinearLayout layout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "popup"));
				layout.setVisibility(View.GONE);

				// Clearing the reference and removing the layout's children detaches the popup web
				// view; showPopupview creates a new one for each non-empty address.
				popupWebView = null;
				layout.removeAllViews();

				scroll.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the scroll view's window token, which belongs to
				// the same window as the popup.
				imm.hideSoftInputFromWindow(scroll.getWindowToken(), 0);

				// JSONObject.quote produces a JavaScript string literal, so a name "onDone"
				// becomes {callback:"onDone"}. arguments.toString() is JSON object text and is
				// inserted as a literal object.
				if (fWebView != null && !successFail.equals("")) {
					Logger.d("event call", "javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(successFail) + "}, {message:" + arguments.toString() + "});");
					fWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(successFail) + "}, {message:" + arguments.toString() + "});");
				}
			}
		});
	}

	/**
	 * Sends a named event to the page on the UI thread, to the popup web view while
	 * showingPopupView is set and to the main web view otherwise. arguments is inserted into the
	 * script as raw text, so it must be a valid JavaScript expression such as JSON, for example
	 * "{}".
	 */
	@Override
	public void event(final String eventname, final String arguments) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (showingPopupView) {
					Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:" + JSONObject.quote(eventname) + "}, {message:" + arguments + "});");
					popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:" + JSONObject.quote(eventname) + "}, {message:" + arguments + "});");
				} else {
					Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:" + JSONObject.quote(eventname) + "}, {message:" + arguments + "});");
					fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:" + JSONObject.quote(eventname) + "}, {message:" + arguments + "});");
				}
			}
		});
	}

	/**
	 * Delivers a callback to the page. Nothing is sent when the activity is gone or finishing, or
	 * when callbackname is null or empty. The names "error" and "exception" are sent as the
	 * exception callback with arguments as its error. Any other name goes to CallbackManager with
	 * arguments as its message and, when data is non-empty, data as a third argument. The popup
	 * web view is the target while it is showing; a null target web view makes the call a no-op.
	 */
	@Override
	public void callback(final String callbackname, final String arguments, final String data) {
		if (getActivity() != null) {
			if (!getActivity().isFinishing()) {

				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (callbackname != null && !callbackname.equals("")) {
							// For error or exception the message is always the empty object and
							// the caller's arguments travel in the error field.
							if (callbackname.equals("error") || callbackname.equals("exception")) {
								Logger.i(TAG, "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:'exception'}, {message:{}, error:" + arguments + "});");
								if (showingPopupView) {
									if (popupWebView != null) {
										popupWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:'exception'}, {message:{}, error:" + arguments + "});");
									}
								} else {
									if (fWebView != null) {
										fWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:'exception'}, {message:{}, error:" + arguments + "});");
									}
								}

							} else {
								// Only this path uses evaluateJavascript, which reports the
								// script's return value, logged here; the others use loadUrl,
								// which returns nothing.
								if (data != null && data.length() > 0) {
									Logger.i(TAG, "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(callbackname) + "}, {message:" + arguments + "}, " + data + ");");
									if (showingPopupView) {
										if (popupWebView != null) {
											// The JavaScript engine reads the leading
											// "javascript:" as a statement label, so
											// evaluateJavascript runs the responser call
											// unchanged.
											popupWebView.evaluateJavascript("javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(callbackname) + "}, {message:" + arguments + "}, " + data + ");", new ValueCallback<String>() {
												@Override
												public void onReceiveValue(String s) {
													Log.d(TAG, "onReceiveValue: "  + s);
												}
											});
										}
									} else {
										if (fWebView != null) {
											fWebView.evaluateJavascript("javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(callbackname) + "}, {message:" + arguments + "}, " + data + ");", new ValueCallback<String>() {
												@Override
												public void onReceiveValue(String s) {
													Log.d(TAG, "onReceiveValue: "  + s);
												}
											});
										}
									}

								} else {
									Logger.i(TAG, "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(callbackname) + "}, {message:" + arguments + "});");
									if (showingPopupView) {
										if (popupWebView != null) {
											popupWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(callbackname) + "}, {message:" + arguments + "});");
										}
									} else {
										if (fWebView != null) {
											fWebView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(callbackname) + "}, {message:" + arguments + "});");
										}
									}
								}
							}
						}
					}
				});
			} else {
				// Callbacks that arrive while the activity is finishing are dropped after this log
				// line; nothing queues them.
				Logger.d(TAG, "Activity does not exist, cannot call rect_sky callback method. Do not press the back button while processing.");
			}
		} else {
			Logger.d(TAG, "Activity does not exist, cannot call rect_sky callback method.");
		}
	}

	/**
	 * Empty hook, called between setHeader and setBottom during onActivityCreated, for subclasses
	 * to fill the body.
	 */
	public void setBody() {

	}

	/**
	 * Sets up the main web view and the native chrome once the activity exists. Steps run in this
	 * order: attach the web view to main_view, read the arguments (target page, layer type, page
	 * name, orientation, fixlayer), then build header, body and bottom. setHeader depends on
	 * fixLayerKey and isHomeFragment from the arguments step, so the two must stay in this order.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// permitAll lifts every StrictMode thread check on the calling thread, so disk and network
		// access there are not reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// A clickable root consumes touches that no child handles, so they do not pass to views
		// underneath the fragment.
		this.wrapper.setClickable(true);
		LinearLayout mainLayout = (LinearLayout) this.wrapper.findViewById(RUtil.getIdR(getActivity(), "main_view"));


		// In single-web-view mode all fragments share one LPCWebView held by the manager: it is
		// created on first use and otherwise re-pointed at this fragment.
		if (AppConfig.USE_SINGLE_WEBVIEW) {
			Logger.d(TAG, "USE_SINGLE_WEBVIEW");
			fWebView = LPCManager.getInstance().getFWebView();
			if (fWebView == null) {
				fWebView = new LPCWebView(this);
			} else {
				fWebView.setFragment(this);
			}

			// The shared view may still sit in a previous fragment's layout; a view can have only
			// one parent, so it is detached before addView below.
			if (fWebView.getParent() != null) {
				((ViewGroup) fWebView.getParent()).removeView(fWebView);
			}

		} else {
			Logger.d(TAG, "USE_NORMAL_WEBVIEW");
			fWebView = new LPCWebView(this);
		}


		// FILL_PARENT is the older name for MATCH_PARENT, so the web view fills main_view.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainLayout.addView(fWebView, params);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing target_page loads nothing. When present, the page is loaded and, if isHome
			// matches it, the fragment is marked as home, which suppresses the default back button
			// in setHeader and setApp.
			if (bundle.getString("target_page") != null) {
				targetPage = bundle.getString("target_page");

				String url = ImageWrapper.getUri(targetPage);
				fWebView.loadUrl(url);

				if (isHome(targetPage)) {
					isHomeFragment = true;
				}
			}

			// hardware_accelator defaults to true; only an explicit false switches the web view to
			// a software layer.
			if (!bundle.getBoolean("hardware_accelator", true)) {
				fWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// pageName is read with no default, so it is null when the argument is absent.
			this.pageName = bundle.getString("page_name");

			// The prefix decides the requested orientation: "land..." gives landscape,
			// "portrait..." gives portrait, "none..." gives portrait when LPCInit.fixedOrientation
			// is set and unspecified otherwise, and anything else follows the sensor. Without the
			// argument the orientation is unspecified. With no bundle at all the orientation is
			// not touched.
			if (bundle.getString("orientation") != null) {
				orientation = bundle.getString("orientation");

				if (orientation.startsWith("land")) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientation.startsWith("portrait")) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientation.startsWith("none")) {
					if (LPCInit.fixedOrientation) {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				} else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}

			// An absent fixlayer keeps the initial empty key, which selects the default title bar
			// in setHeader.
			if (bundle.getString("fixlayer") != null) {
				fixLayerKey = bundle.getString("fixlayer");
			}
		}

		// The bars are built only after the web view has started loading, so the page and the
		// native chrome are set up in the same pass.
		setHeader();
		setBody();
		setBottom();

		// The superclass hook runs last, after the web view, the arguments and the chrome are in
		// place.
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the title bar at startup. The class named by LPCInit.LAUNCHER_FRAGMENT never shows
	 * one. A non-empty fixLayerKey takes the layout from AppConfig.titlebarsConfig, and otherwise
	 * the AppConfig defaults apply. The left, title and right areas are created here and added to
	 * header_view at the end, so a second call adds a second set.
	 */
	public void setHeader() {
		headerLayout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "header_view"));
		headerLeftLayout = new LinearLayout(getActivity());
		headerTitleLayout = new LinearLayout(getActivity());
		headerRightLayout = new LinearLayout(getActivity());
		headerLeftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		headerTitleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		headerRightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		titleVisible = AppConfig.DEFAULT_TITLEBAR_VISIBLE;
		titleHidden = AppConfig.TITLEBAR_AUTO_HEDDEN;
		// The class is compared exactly, so a subclass of the launcher fragment still gets a title
		// bar.
		if (this.getClass() != LPCInit.LAUNCHER_FRAGMENT) {
			headerLayout.setBackgroundColor(Color.WHITE);
			Logger.d(TAG, "fixLayerKey = " + fixLayerKey);

			// A fixLayerKey with no entry in titlebarsConfig, or a null config, changes nothing:
			// the header keeps its white background and layout visibility, and only the empty
			// areas are added.
			if (fixLayerKey != null && fixLayerKey.length() > 0) {
				if (AppConfig.titlebarsConfig != null && AppConfig.titlebarsConfig.has(fixLayerKey)) {
					try {
						JSONObject titleConfig = AppConfig.titlebarsConfig.getJSONObject(fixLayerKey);

						// The bar is hidden when VISIBLE is missing or false; only an explicit
						// true shows it.
						if (titleConfig.has("VISIBLE") ? !titleConfig.getBoolean("VISIBLE") : true) {
							headerLayout.setVisibility(View.GONE);
						} else {
							headerLayout.setVisibility(View.VISIBLE);
							String bottom = "";
							if (titleConfig.has("BACKGROUNDIMAGE")) {
								bottom = titleConfig.getString("BACKGROUNDIMAGE");
							}

							if (bottom.length() > 0) {
								try {
									headerLayout.setBackground(ImageWrapper.getDrawable(bottom, getActivity()));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// HEIGHT is in dp and falls back to AppConfig.DEFAULT_TITLEBAR_HEIGHT.
							// For example, 50 dp at density 3.0 gives 150 px.
							int h = titleConfig.has("HEIGHT") ? titleConfig.getInt("HEIGHT") : AppConfig.DEFAULT_TITLEBAR_HEIGHT;
							int topBarHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, getResources().getDisplayMetrics());
							LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, topBarHeightPixels);
							headerLayout.setLayoutParams(params);

							String titleText = "";
							if (titleConfig.has("TITLETEXT")) {
								titleText = titleConfig.getString("TITLETEXT");
							}

							// A missing or empty TITLETEXT adds no title view. TEXTALIGN matches
							// only the exact upper-case words CENTER, LEFT and RIGHT, and any
							// other value centers the title.
							if (!titleText.equals("")) {
								String alignText = "CENTER";
								if (titleConfig.has("TEXTALIGN")) {
									alignText = titleConfig.getString("TEXTALIGN");
								}

								int align;
								if (alignText.equals("CENTER")) {
									align = Gravity.CENTER;
								} else if (alignText.equals("LEFT")) {
									align = Gravity.LEFT;
								} else if (alignText.equals("RIGHT")) {
									align = Gravity.RIGHT;
								} else {
									align = Gravity.CENTER;
								}
								headerTitleLayout.setGravity(align);

								TextView titleTextView = new TextView(getActivity());
								titleTextView.setGravity(Gravity.CENTER);

								// TEXTSIZE is in dp and is converted to pixels before being
								// applied with COMPLEX_UNIT_PX, so 18 at density 3.0 gives 54 px.
								int textSize = titleConfig.has("TEXTSIZE") ? titleConfig.getInt("TEXTSIZE") : AppConfig.DEFAULT_TITLEBAR_TEXTSIZE;

								int textColor;
								if (titleConfig.has("TEXTCOLOR")) {
									try {
										// The string is parsed as hex AARRGGBB and truncated to
										// int: "FF336699" gives an opaque 0x336699. With six
										// digits the alpha byte is 00. A string that fails to
										// parse falls back to Def.topTitleColor_02.
										textColor = (int) Long.parseLong(titleConfig.getString("TEXTCOLOR"), 16);
									} catch (Exception e) {
										textColor = Def.topTitleColor_02;
										e.printStackTrace();
									}
								} else {
									textColor = Def.topTitleColor_02;
								}

								titleTextView.setText(titleText);
								titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics()));
								titleTextView.setTextColor(textColor);

								// The title view is as wide as its text and as tall as the bar;
								// headerTitleLayout's gravity places it within the weighted middle
								// area.
								headerTitleLayout.addView(titleTextView, LayoutParams.WRAP_CONTENT, topBarHeightPixels);
							}

							if (titleConfig.has("LEFT")) {
								if (titleConfig.getJSONArray("LEFT").length() > 0) {
									JSONArray jsonArray = titleConfig.getJSONArray("LEFT");
									int sizeJosn = jsonArray.length();
									// headerLeftLayout was created moments ago and has not been
									// laid out, so getWidth() is 0 and widthValue is 0. Button
									// width therefore comes from the image scaling below, and a
									// button without an image gets that 0 width.
									int widthValue = headerLeftLayout.getWidth() / sizeJosn;
									float marginValues = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
									LinearLayout.LayoutParams sepLp = new LinearLayout.LayoutParams((int) marginValues, topBarHeightPixels);
									// my button 생성
									String imgName = "";
									String callback = "";
									float height = 0;
									float width = 0;

									headerLeftLayout.removeAllViews();
									for (int j = 0; j < sizeJosn; j++) {
										Object objectLeftButton = jsonArray.get(j);
										if (!isButtonObject(objectLeftButton)) {
											Logger.i("set_app", "not Button Object left : " + j + " " + jsonArray.get(j));
											continue;
										}
										LinearLayout sepLayout = new LinearLayout(getActivity());
										sepLayout.setLayoutParams(sepLp);
										JSONObject j2 = jsonArray.getJSONObject(j);
										if (j2.has("IMAGENAME")) {
											imgName = j2.getString("IMAGENAME");
										}
										if (j2.has("CALLBACK")) {
											callback = j2.getString("CALLBACK");
										}

										width = widthValue;
										height = topBarHeightPixels;
										ScaledImageView _myButton = new ScaledImageView(getActivity());
										View view = _myButton;
										if (!imgName.equals("")) {
											BitmapDrawable ob = null;
											try {
												Drawable iconDrawable = ImageWrapper.getDrawable(imgName, getActivity());
												Bitmap iconBitmap = this.drawableToBitmap(iconDrawable);

												// The icon is scaled to the bar height and keeps its
												// aspect ratio: a 60x40 px icon in a 150 px bar
												// gives ratio 3.75 and a 225x150 px button.
												float ratio = (height / iconBitmap.getHeight());
												width = iconBitmap.getWidth() * ratio;
												height = iconBitmap.getHeight() * ratio;

												iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) width, (int) height, true);
												ob = new BitmapDrawable(getResources(), iconBitmap);
												_myButton.setBackground(ob);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										// The button's layout size is the scaled icon size; if the
										// image fails to load, width and height keep their
										// starting values (widthValue and the bar height).
										LayoutParams p = new LayoutParams((int) width, (int) height);
										p.gravity = Gravity.CENTER;

										view.setLayoutParams(p);
										view.setOnClickListener(this);
										// These buttons carry only a "callback" tag, which
										// buttonEvent reads when fixLayerKey is non-empty and no
										// action tag is present.
										view.setTag(RUtil.getIdR(getActivity(), "callback"), callback);

										// Children are appended in order; skipped entries leave no gap.
										headerLeftLayout.addView(view);
									}
								}
							}

							// Same construction as the LEFT entries, placed in the right area; its
							// width is also 0 at this point, so images set the size.
							if (titleConfig.has("RIGHT")) {
								if (titleConfig.getJSONArray("RIGHT").length() > 0) {
									headerRightLayout.removeAllViews();
									JSONArray jsonArray = titleConfig.getJSONArray("RIGHT");
									int sizeJosn = jsonArray.length();
									View view = null;

									int widthValue = headerRightLayout.getWidth() / sizeJosn;
									float marginValues = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
									LinearLayout.LayoutParams sepLp = new LinearLayout.LayoutParams((int) marginValues, topBarHeightPixels);
									// my button 생성
									String imgName = "";
									String callback = "";
									float height = 0;
									float width = 0;

									for (int j = 0; j < sizeJosn; j++) {

										Object objectLeftButton = jsonArray.get(j);
										if (!isButtonObject(objectLeftButton)) {
											Logger.i("set_app", "not Button Object left : " + j + " " + jsonArray.get(j));
											continue;
										}
										LinearLayout sepLayout = new LinearLayout(getActivity());
										sepLayout.setLayoutParams(sepLp);

										JSONObject j2 = jsonArray.getJSONObject(j);
										if (j2.has("IMAGENAME")) {
											imgName = j2.getString("IMAGENAME");
										}
										if (j2.has("CALLBACK")) {
											callback = j2.getString("CALLBACK");
										}
										width = widthValue;
										height = topBarHeightPixels;

										view = new ScaledImageView(getActivity());

										if (!imgName.equals("")) {
											try {
												Drawable iconDrawable = ImageWrapper.getDrawable(imgName, getActivity());
												Bitmap iconBitmap = this.drawableToBitmap(iconDrawable);
												float ratio = (height / iconBitmap.getHeight());
												width = iconBitmap.getWidth() * ratio;
												height = iconBitmap.getHeight() * ratio;
												iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) width, (int) height, true);
												BitmapDrawable ob = new BitmapDrawable(getResources(), iconBitmap);
												view.setBackground(ob);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										LayoutParams p = new LayoutParams((int) width, (int) height);
										p.gravity = Gravity.CENTER;

										view.setLayoutParams(p);
										view.setOnClickListener(this);
										view.setTag(RUtil.getIdR(getActivity(), "callback"), callback);

										headerRightLayout.addView(view);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Default title bar, used when no fixlayer key is given: shown only if
				// AppConfig.DEFAULT_TITLEBAR_VISIBLE, with an optional background image and the
				// default height.
				if (AppConfig.DEFAULT_TITLEBAR_VISIBLE) {
					headerLayout.setVisibility(View.VISIBLE);
					if (AppConfig.DEFAULT_TITLEBAR_IMAGE.length() > 0) {
						try {
							headerLayout.setBackground(ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_IMAGE, getActivity()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}


					int topBarHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_HEIGHT, getResources().getDisplayMetrics());
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, topBarHeightPixels);
					headerLayout.setLayoutParams(params);

					// The default back button appears only when enabled in config and the fragment
					// is not a home page; isHomeFragment is set in onActivityCreated before this
					// runs.
					if (AppConfig.USE_DEFAULT_BACKBUTTON && !isHomeFragment) {
						int rightMarginValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
						LinearLayout.LayoutParams sepLp = new LinearLayout.LayoutParams(rightMarginValue, topBarHeightPixels);
						LinearLayout sepLayout = new LinearLayout(getActivity());
						sepLayout.setLayoutParams(sepLp);

						//왼쪽으로 가는 버튼을 만든다.
						ImageButton _leftButton = new ImageButton(getActivity());

						// The left area is unmeasured here, so this starting width is 0; the
						// scaling below replaces it whenever the image loads.
						float defaultLeftButtonWidth = headerLeftLayout.getWidth();
						float defaultLeftButtonHeight = topBarHeightPixels;
						try {
							Drawable defaultLeftButtonDrawableImage;
							if (AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE.length() > 0) {
								defaultLeftButtonDrawableImage = ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE, getActivity());
							} else {
								defaultLeftButtonDrawableImage = ImageWrapper.getDrawableAsset("native/back_btn.png", getActivity());
							}

							Bitmap defaultLeftButtonImage = this.drawableToBitmap(defaultLeftButtonDrawableImage);

							// The back image is scaled to the bar height with its aspect ratio
							// kept; an image missing from config falls back to the bundled asset
							// native/back_btn.png.
							float ratio = defaultLeftButtonHeight / defaultLeftButtonImage.getHeight();
							defaultLeftButtonWidth = defaultLeftButtonImage.getWidth() * ratio;
							defaultLeftButtonHeight = defaultLeftButtonImage.getHeight() * ratio;

							BitmapDrawable defaultLeftButtonItem = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(defaultLeftButtonImage, (int) defaultLeftButtonWidth, (int) defaultLeftButtonHeight, true));
							_leftButton.setBackground(defaultLeftButtonItem);
						} catch (IOException e) {
							e.printStackTrace();
						}

						// "POP_VIEW" is stored as the button's action, so a tap reaches the
						// manager through buttonEvent like any other native button.
						_leftButton.setTag(RUtil.getIdR(getActivity(), "action"), "POP_VIEW");
						_leftButton.setOnClickListener(this);

						View topLeftView = headerLeftLayout.getChildAt(0);
						Logger.d("", "topLeftView::" + topLeftView);

						//버튼을 왼쪽 레이아웃에 추가한다.
						if (headerLeftLayout != null) {
							headerLeftLayout.removeAllViews();
						}
						headerLeftLayout.addView(_leftButton);
					}
				} else {
					headerLayout.setVisibility(View.GONE);
				}
			}

			// The areas are added here for every non-launcher fragment, whether the bar is visible
			// or not, so setApp can later fill them.
			headerLayout.addView(headerLeftLayout);
			headerLayout.addView(headerTitleLayout);
			headerLayout.addView(headerRightLayout);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Prepares the bottom toolbar from AppConfig defaults: hidden for the launcher fragment class
	 * and when the default says invisible, otherwise given the optional background image and the
	 * default height. Buttons are added only later, by setApp.
	 */
	public void setBottom() {
		toolbarLayout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "bottom_view"));
		toolVisible = AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE;
		toolHidden = AppConfig.BOTTOM_TOOLBAR_AUTO_HEDDEN;
		if (this.getClass() != LPCInit.LAUNCHER_FRAGMENT) {

			toolbarLayout.setBackgroundColor(Color.WHITE);

			if (AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE) {
				if (AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE.length() > 0) {
					try {
						toolbarLayout.setBackground(ImageWrapper.getDrawable(AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE, getActivity()));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				int topBarHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT, getResources().getDisplayMetrics());
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, topBarHeightPixels);
				toolbarLayout.setLayoutParams(params);
			} else {
				toolbarLayout.setVisibility(View.GONE);
			}
		} else {
			toolbarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies a layout description sent by the page. Each top-level key is optional: titlebar,
	 * bottom_toolbar or toolbar, left_toolbar, right_toolbar and callback. A JSONException
	 * anywhere stops the remaining steps, though views changed so far keep their changes. An
	 * IllegalStateException is only logged.
	 */
	@Override
	public void setApp(JSONObject obj) {
		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			// ************************************************************************************
			// 	변수.							설명.			기본값.
			// ************************************************************************************
			// 	titleBarHeight				TitleBar height			AppConfig.DEFAULT_TITLEBAR_HEIGHT
			// 	controlHeight				Button height			40
			// 	controlWidth				Button width(fixed)		50
			// ************************************************************************************
			float titlebarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_HEIGHT, metrics);
			// Fixed control box used for the default back button: 40 dp tall and 50 dp wide, with
			// a 4 dp spacer, or 150x120 px and 12 px at density 3.0.
			float controlHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
			int controlWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
			int controlSpaceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);

			// The spacer params are shared by every spacer layout built below.
			LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(controlSpaceWidth, (int) controlHeight);		// control사이에 간격용
			LinearLayout.LayoutParams controlLayoutParams = new LinearLayout.LayoutParams(controlWidth, (int) controlHeight);

			// An empty titlebar object leaves the current bar untouched; any non-empty one
			// rebuilds the header from scratch.
			if (obj.has("titlebar")) {
				JSONObject titlebarObject = obj.getJSONObject("titlebar");
				if (titlebarObject.length() > 0) {
					// The old areas, with any buttons made by setHeader, are discarded and fresh
					// ones are attached right away. Their widths stay 0 until the next layout
					// pass.
					headerLayout.removeAllViews();

					headerLeftLayout = new LinearLayout(getActivity());
					headerTitleLayout = new LinearLayout(getActivity());
					headerRightLayout = new LinearLayout(getActivity());

					headerLeftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
					headerTitleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
					headerRightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

					headerLayout.addView(headerLeftLayout);
					headerLayout.addView(headerTitleLayout);
					headerLayout.addView(headerRightLayout);

					// Unlike setHeader, keys here are lower case: image_name, auto_hidden, size,
					// title, title_image, text_align, visible, left and right.
					if (titlebarObject.has("image_name")) {
						String bottom = titlebarObject.getString("image_name");
						if (!bottom.equals("")) {
							try {
								headerLayout.setBackground(ImageWrapper.getDrawable(bottom, getActivity()));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					if (titlebarObject.has("auto_hidden")) {
						titleHidden = titlebarObject.getBoolean("auto_hidden");
					}

					// size is in dp and replaces the default height for this bar and for the icons
					// scaled to it, including the bottom toolbar icons further on.
					if (titlebarObject.has("size")) {
						int h = titlebarObject.getInt("size");
						titlebarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, getResources().getDisplayMetrics());
					}

					LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) titlebarHeight);
					headerLayout.setLayoutParams(titleBarLayoutParams);

					// The title area is changed only when a title key is present. A non-empty
					// title_image takes priority over the text, and an empty title with no image
					// leaves the area empty.
					if (titlebarObject.has("title")) {
						String titleText = titlebarObject.getString("title").trim();
						String titleImage = "";
						if (titlebarObject.has("title_image")) {
							titleImage = titlebarObject.getString("title_image");
						}

						LinearLayout.LayoutParams titleLayoutParams;

						headerTitleLayout.removeAllViews();

						// The title image is scaled to the bar height with its aspect ratio kept,
						// and the view is given exactly the scaled size, centered.
						if (!titleImage.equals("")) {
							View titleView = new ScaledImageView(getActivity());

							try {
								Drawable iconDrawable = ImageWrapper.getDrawable(titleImage, getActivity());
								Bitmap iconBitmap = this.drawableToBitmap(iconDrawable);

								float ratio = titlebarHeight / iconBitmap.getHeight();
								int width = (int) (iconBitmap.getWidth() * ratio);
								int height = (int) (iconBitmap.getHeight() * ratio);

								// 이미지 사이즈(비율)을 맞추기 위함.
								iconBitmap = Bitmap.createScaledBitmap(iconBitmap, width, height, true);

								Drawable iconDrawable2 = new BitmapDrawable(getResources(), iconBitmap);
								titleView.setBackground(iconDrawable2);


								titleLayoutParams = new LinearLayout.LayoutParams(width, height);
								titleLayoutParams.gravity = Gravity.CENTER;

								titleView.setLayoutParams(titleLayoutParams);

								headerTitleLayout.addView(titleView);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// text_align is matched in lower case (center, left, right); any other
							// value centers the title.
							if (!titleText.equals("")) {
								String alignText = "center";
								if (titlebarObject.has("text_align")) {
									alignText = titlebarObject.getString("text_align");
								}

								int align;
								if (alignText.equals("center")) {
									align = Gravity.CENTER;
								} else if (alignText.equals("left")) {
									align = Gravity.LEFT;
								} else if (alignText.equals("right")) {
									align = Gravity.RIGHT;
								} else {
									align = Gravity.CENTER;
								}
								headerTitleLayout.setGravity(align);

								TextView titleTextView = new TextView(getActivity());
								titleTextView.setGravity(Gravity.CENTER);

								// The text size is the config default in dp converted to pixels;
								// the page cannot change its size or color.
								int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_TEXTSIZE, getResources().getDisplayMetrics());
								int textColor = Def.topTitleColor_02;

								titleTextView.setText(titleText);
								titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
								titleTextView.setTextColor(textColor);

								titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) titlebarHeight);
								headerTitleLayout.addView(titleTextView, titleLayoutParams);
							}
						}
					}

					// titleVisible records the page's choice so that onConfigurationChanged
					// restores the bar in portrait only if it was visible.
					if (titlebarObject.has("visible")) {
						titleVisible = titlebarObject.getBoolean("visible");
						if (titleVisible) {
							headerLayout.setVisibility(View.VISIBLE);
						} else {
							headerLayout.setVisibility(View.GONE);
						}
					}

					// Page-supplied left buttons replace the default back button; with no left
					// entries the default back button is built instead when config allows it.
					if (titlebarObject.has("left") && titlebarObject.getJSONArray("left").length() > 0) {         // CASE : Left button 존재하는 경우
						// header LEFT item 초기화
						headerLeftLayout.removeAllViews();

						JSONArray jsonArray = titlebarObject.getJSONArray("left");
						int jsonSize = jsonArray.length();

						// The per-item width is the left area's current width divided by the entry
						// count, or the text's own width while the area is not yet measured. It
						// applies only to text buttons, which have no image to size them.
						int controlButtonSpace = headerLeftLayout.getWidth() / jsonSize;		// LEFT영역 크기에 비례하여 item width 설정
						String infoTitle = "";
						String infoImageName = "";
						String infoAction = "";

						for (int index = 0; index < jsonSize; index++) {
							Object objectLeftButton = jsonArray.get(index);
							if (!isButtonObject(objectLeftButton)) {
								Logger.i("set_app", "not Button Object left : " + index + " " + jsonArray.get(index));
								continue;
							}

							LinearLayout spaceLayout = new LinearLayout(getActivity());
							spaceLayout.setLayoutParams(spaceLayoutParams);

							JSONObject infoButtonJson = jsonArray.getJSONObject(index);
							if (infoButtonJson.has("id")) {
								infoButtonJson.getString("id");
							}
							if (infoButtonJson.has("button_text")) {
								infoTitle = infoButtonJson.getString("button_text");
							}
							if (infoButtonJson.has("image_name")) {
								infoImageName = infoButtonJson.getString("image_name");
							}
							if (infoButtonJson.has("action")) {
								infoAction = infoButtonJson.getString("action");
							}

							float itemHeight = (int) titlebarHeight;
							// When the area has no width yet, the width is
							// LayoutParams.WRAP_CONTENT (-2), which stays a valid layout value
							// after the float round trip.
							float itemWidth = controlButtonSpace > 0 ? controlButtonSpace : LayoutParams.WRAP_CONTENT;

							View itemSubView = new ScaledImageView(getActivity());
							// An image button takes its size from the icon scaled to the bar
							// height. A text button, or an image that fails to load, becomes red
							// text with the width chosen above.
							if (!infoImageName.equals("")) {
								try {
									Drawable iconDrawable = ImageWrapper.getDrawable(infoImageName, getActivity());
									Bitmap iconBitmap = this.drawableToBitmap(iconDrawable);

									// TitleHeightSize에 맞게..
									float ratio = itemHeight / iconBitmap.getHeight();
									itemWidth = iconBitmap.getWidth() * ratio;
									itemHeight = iconBitmap.getHeight() * ratio;

									// 이미지 사이즈(비율)을 맞추기 위함.
									iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) itemWidth, (int) itemHeight, true);

									BitmapDrawable customImage = new BitmapDrawable(getResources(), iconBitmap);
									itemSubView.setBackground(customImage);
								} catch (IOException e) {
									e.printStackTrace();
									// Image could not be loaded: fall back to a text button
									if (infoTitle.length() == 0) {
										infoTitle = "?";
									}
									TextView subItemText = new TextView(getActivity());
									subItemText.setText(infoTitle);
									subItemText.setTextColor(Color.RED);
									subItemText.setTextSize(Def.top_DipFontSize);
									subItemText.setGravity(Gravity.CENTER_VERTICAL);
									itemSubView = subItemText;
								}
							} else {
								TextView subItemText = new TextView(getActivity());
								subItemText.setText(infoTitle);
								subItemText.setTextColor(Color.RED);
								subItemText.setTextSize(Def.top_DipFontSize);
								subItemText.setGravity(Gravity.CENTER_VERTICAL);
								itemSubView = subItemText;
							}

							// Text buttons get the bar height and the computed or wrap width;
							// image buttons get the scaled icon size.
							LinearLayout.LayoutParams leftItemLayoutParams = new LinearLayout.LayoutParams((int) itemWidth, (int) itemHeight);
							leftItemLayoutParams.gravity = Gravity.CENTER;

							itemSubView.setLayoutParams(leftItemLayoutParams);
							itemSubView.setOnClickListener(this);
							// Tagged under "action", so a tap sends infoAction through
							// buttonEvent.
							itemSubView.setTag(RUtil.getIdR(getActivity(), "action"), infoAction);

							headerLeftLayout.addView(itemSubView);
						}
					} else if (AppConfig.USE_DEFAULT_BACKBUTTON && !isHomeFragment) {
						LinearLayout space = new LinearLayout(getActivity());
						space.setLayoutParams(spaceLayoutParams);

						// Left Button을 새로 생성하여 Default백버튼 추가 생성
						ImageButton _leftButton = new ImageButton(getActivity());

						float defaultLeftButtonWidth = headerLeftLayout.getWidth();
						float defaultLeftButtonHeight = (int) titlebarHeight;
						Bitmap defaultLeftButtonImage;
						Drawable defaultLeftButtonDrawableImage;
						try {
							// Default백버튼은 AppConfig 설정을 따라 이미지 설정
							if (AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE.length() > 0) {
								defaultLeftButtonDrawableImage = ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE, getActivity());
							} else {
								defaultLeftButtonDrawableImage = ImageWrapper.getDrawableAsset("native/back_btn.png", getActivity());
							}

							defaultLeftButtonImage = this.drawableToBitmap(defaultLeftButtonDrawableImage);

							float ratio = defaultLeftButtonHeight / defaultLeftButtonImage.getHeight();
							defaultLeftButtonWidth = defaultLeftButtonImage.getWidth() * ratio;
							defaultLeftButtonHeight = defaultLeftButtonImage.getHeight() * ratio;

							BitmapDrawable defaultLeftButtonItem = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(defaultLeftButtonImage, (int) defaultLeftButtonWidth, (int) defaultLeftButtonHeight, true));
							_leftButton.setBackground(defaultLeftButtonItem);
						} catch (IOException e) {
							e.printStackTrace();
						}

						_leftButton.setTag(RUtil.getIdR(getActivity(), "action"), "POP_VIEW");
						_leftButton.setOnClickListener(this);

						View topLeftView = headerLeftLayout.getChildAt(0);
						Logger.d("", "topLeftView::" + topLeftView);

						//버튼을 왼쪽 레이아웃에 추가한다.
						if (headerLeftLayout != null) {
							headerLeftLayout.removeAllViews();
						}
						headerLeftLayout.addView(space, spaceLayoutParams);
						// Unlike the setHeader version, a 4 dp spacer comes first and the button
						// is laid out in the fixed 50x40 dp control box, so the scaled background
						// is stretched to that box.
						headerLeftLayout.addView(_leftButton, controlLayoutParams);
					}

					// Right buttons follow the same rules as the left ones, but an image becomes a
					// plain ImageView with the icon as background. A missing or empty right list
					// clears the area.
					if (titlebarObject.has("right") && titlebarObject.getJSONArray("right").length() > 0) {         // CASE : Right button 존재하는 경우
						// header RIGHT item 초기화
						headerRightLayout.removeAllViews();

						JSONArray jsonArray = titlebarObject.getJSONArray("right");
						int jsonSize = jsonArray.length();
						int controlButtonSpace = headerRightLayout.getWidth() / jsonSize;		// RIGHT영역 크기에 비례하여 item width 설정
						String infoTitle = "";
						String infoImageName = "";
						String infoAction = "";

						for (int index = 0; index < jsonSize; index++) {
							Object objectLeftButton = jsonArray.get(index);
							if (!isButtonObject(objectLeftButton)) {
								Logger.i("set_app", "not Button Object right : " + index + " " + jsonArray.get(index));
								continue;
							}

							// Control Space Layout
							LinearLayout spaceLayout = new LinearLayout(getActivity());
							spaceLayout.setLayoutParams(spaceLayoutParams);

							JSONObject j2 = jsonArray.getJSONObject(index);
							if (j2.has("id")) {
								j2.getString("id");
							}
							if (j2.has("button_text")) {
								infoTitle = j2.getString("button_text");
							}
							if (j2.has("image_name")) {
								infoImageName = j2.getString("image_name");
							}
							if (j2.has("action")) {
								infoAction = j2.getString("action");
							}

							float itemHeight = (int) titlebarHeight;
							float itemWidth = controlButtonSpace > 0 ? controlButtonSpace : LayoutParams.WRAP_CONTENT;

							View itemSubView = null;
							if (!infoImageName.equals("")) {
								try {
									Drawable iconDrawable = ImageWrapper.getDrawable(infoImageName, getActivity());
									Bitmap iconBitmap = this.drawableToBitmap(iconDrawable);

									float ratio = itemHeight / iconBitmap.getHeight();
									itemWidth = iconBitmap.getWidth() * ratio;
									itemHeight = iconBitmap.getHeight() * ratio;

									ImageView subImageView = new ImageView(getActivity());
									// 이미지 사이즈(비율)을 맞추기 위함.
									iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) itemWidth, (int) itemHeight, true);
									BitmapDrawable customImage = new BitmapDrawable(getResources(), iconBitmap);
									subImageView.setBackground(customImage);

									itemSubView = subImageView;
								} catch (IOException e) {
									e.printStackTrace();
									// Image could not be loaded: fall back to a text button
									if (infoTitle.length() == 0) {
										infoTitle = "?";
									}
									TextView tvSubItem = new TextView(getActivity());
									tvSubItem.setText(infoTitle);
									tvSubItem.setTextColor(Color.RED);
									tvSubItem.setTextSize(Def.top_DipFontSize);
									tvSubItem.setGravity(Gravity.CENTER_VERTICAL);

									itemSubView = tvSubItem;
								}
							} else {
								TextView tvSubItem = new TextView(getActivity());
								tvSubItem.setText(infoTitle);
								tvSubItem.setTextColor(Color.RED);
								tvSubItem.setTextSize(Def.top_DipFontSize);
								tvSubItem.setGravity(Gravity.CENTER_VERTICAL);

								itemSubView = tvSubItem;
							}

							LinearLayout.LayoutParams rightItemLayoutParams = new LinearLayout.LayoutParams((int) itemWidth, (int) itemHeight);
							rightItemLayoutParams.gravity = Gravity.CENTER;

							itemSubView.setLayoutParams(rightItemLayoutParams);
							itemSubView.setOnClickListener(this);
							itemSubView.setTag(RUtil.getIdR(getActivity(), "action"), infoAction);

							headerRightLayout.addView(itemSubView);
							// Right-aligning the area keeps the buttons against the bar's right
							// edge when it is wider than they need.
							headerRightLayout.setGravity(Gravity.RIGHT);
						}
					} else {
						// 기본적으로 right버튼정보가 없으면 기본적으로 RightView는 제거
						if (headerRightLayout != null) {
							headerRightLayout.removeAllViews();
						}
					}
				}
			}

			// bottom_toolbar takes priority over toolbar when both are sent; an empty object
			// leaves the toolbar as it was.
			if (obj.has("bottom_toolbar") || obj.has("toolbar")) {
				int defaultBottomBarHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT, getResources().getDisplayMetrics());

				JSONObject toolbarObject;
				if (obj.has("bottom_toolbar")) {
					toolbarObject = obj.getJSONObject("bottom_toolbar");
				} else {
					toolbarObject = obj.getJSONObject("toolbar");
				}

				if (toolbarObject.length() > 0) {

					toolbarLayout.removeAllViews();

					// size is in dp; without it the toolbar keeps
					// AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT.
					int bottomToolbarHeightPixels = defaultBottomBarHeightPixels;
					if (toolbarObject.has("size")) {
						int h = toolbarObject.getInt("size");
						bottomToolbarHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, getResources().getDisplayMetrics());
					}
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, bottomToolbarHeightPixels);        // Layout 구성
					toolbarLayout.setLayoutParams(params);

					if (toolbarObject.has("image_name")) {
						String bottom = toolbarObject.getString("image_name");
						if (bottom.length() > 0) {
							try {
								toolbarLayout.setBackground(ImageWrapper.getDrawable(bottom, getActivity()));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// toolVisible records the page's choice for onConfigurationChanged, just as
					// titleVisible does for the header.
					if (toolbarObject.has("visible")) {
						toolVisible = toolbarObject.getBoolean("visible");
						if (toolVisible) {
							toolbarLayout.setVisibility(View.VISIBLE);
						} else {
							toolbarLayout.setVisibility(View.GONE);
						}
					}

					if (toolbarObject.has("auto_hidden")) {
						toolHidden = toolbarObject.getBoolean("auto_hidden");
					}

					// Buttons are rebuilt only when a non-empty buttons array is present.
					if (toolbarObject.has("buttons") && toolbarObject.getJSONArray("buttons").length() > 0) {
						JSONArray arrayButtons = toolbarObject.getJSONArray("buttons");

						toolbarLayout.removeAllViews();
						// This pass only logs entries that are not button objects; the views are
						// built by the next loop.
						for (int i = 0; i < arrayButtons.length(); i++) {
							Object dataObject = arrayButtons.get(i);
							if (!isButtonObject(dataObject)) {
								Logger.i("set_app", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
							} else {
								JSONObject j1 = (JSONObject) arrayButtons.get(i);
							}
						}

						int buttonCount = arrayButtons.length();
						// The toolbar is an existing view, so after layout this is its real width
						// per entry, for example 1080 px / 4 = 270 px. It sizes text buttons;
						// skipped entries still count in buttonCount.
						int buttonWidth = toolbarLayout.getWidth() / buttonCount;
						String infoTitle = "";
						String infoImageName = "";
						String infoAction = "";

						// my button 생성
						for (int j = 0; j < buttonCount; j++) {
							Object objectButtons = arrayButtons.get(j);
							if (!isButtonObject(objectButtons)) {
								Logger.i("set_app", "not Button Object arrayButtons : " + j + " " + arrayButtons.get(j));
								continue;
							}

							JSONObject j2 = (JSONObject) arrayButtons.get(j);

							if (j2.has("button_text")) {
								infoTitle = j2.getString("button_text");
							}
							if (j2.has("image_name")) {
								infoImageName = j2.getString("image_name");
							}
							if (j2.has("action")) {
								infoAction = j2.getString("action");
							}

							LinearLayout controlLayout = new LinearLayout(getActivity());
							controlLayout.setGravity(Gravity.CENTER);
							// Each control sits in a weight-1 cell, so the cells share the toolbar
							// width equally and center their buttons.
							LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
							controlLayout.setLayoutParams(params1);

							float width = buttonWidth;
							// Icons are scaled to the title bar height computed earlier, not to
							// the toolbar height set above.
							float height = (int) titlebarHeight;

							View controlView = null;
							if (!infoImageName.equals("")) {
								try {
									Drawable iconDrawable = ImageWrapper.getDrawable(infoImageName, getActivity());
									Bitmap iconBitmap = this.drawableToBitmap(iconDrawable);

									float ratio = (height / iconBitmap.getHeight());
									width = iconBitmap.getWidth() * ratio;
									height = iconBitmap.getHeight() * ratio;

									// 이미지 사이즈(비율)을 맞추기 위함.
									iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) width, (int) height, true);

									BitmapDrawable customImage = new BitmapDrawable(getResources(), iconBitmap);
									ScaledImageView scaledImageView = new ScaledImageView(getActivity());
									controlView = scaledImageView;
									scaledImageView.setImageDrawable(customImage);
								} catch (Exception e) {
									e.printStackTrace();
									// If the image fails, an empty ScaledImageView is kept so the
									// action stays tappable, laid out with the unscaled width and
									// height.
									controlView = new ScaledImageView(getActivity());
								}
							} else {
								TextView tv1 = new TextView(getActivity());
								tv1.setText(infoTitle);
								tv1.setTextColor(Color.RED);
								tv1.setTextSize(Def.top_DipFontSize);
								tv1.setGravity(Gravity.CENTER_VERTICAL);

								controlView = tv1;
							}

							LayoutParams itemParams = new LayoutParams((int) width, (int) height);
							itemParams.gravity = Gravity.CENTER;

							controlView.setLayoutParams(itemParams);
							controlView.setOnClickListener(this);
							controlView.setTag(RUtil.getIdR(getActivity(), "action"), infoAction);
							// control_seq holds the button's index in the JSON array, skipped
							// entries included.
							controlView.setTag(RUtil.getIdR(getActivity(), "control_seq"), String.valueOf(j));
							controlView.setBackgroundColor(Color.TRANSPARENT);

							controlLayout.addView(controlView);
							toolbarLayout.addView(controlLayout);
						}
					}
				}
			}

			// Sidebars are rebuilt after the bars; each call resets its sidebar to closed.
			if (obj.has("left_toolbar")) {
				makeLeftSidebar(obj.getJSONObject("left_toolbar"));
			}
			if (obj.has("right_toolbar")) {
				makeRightSidebar(obj.getJSONObject("right_toolbar"));
			}

			// The callback value is only written to the log; the page is notified through an
			// onSetLayout event to whichever web view is in front.
			if (obj.has("callback")) {
				Logger.d("set_app", "javascript:" + obj.getString("callback") + "()");

				if (showingPopupView) {
					if (popupWebView != null) {
						Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{{}}});");
						popupWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{}});");
					}
				} else {
					if (fWebView != null) {
						Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{{}}});");
						fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onSetLayout'}, {message:{}});");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Logger.d(TAG, "IllegalStateException : " + e.toString());
		}
	}

	/**
	 * Sidebar handles toggle their sidebar; every other clickable view created here goes to
	 * buttonEvent.
	 */
	@Override
	public void onClick(View v) {
		if (v == rightHandle) {
			Logger.d(TAG, "onClick rightHandle ");
			openRightSidebar();
		} else if (v == leftHandle) {
			Logger.d(TAG, "onClick leftHandle ");
			openLeftSidebar();
		} else {
			buttonEvent(v);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// ScaledImageView class
	//////////////////////////////////////////////////////////////////////////////
	private class ScaledImageView extends ImageView {
		public ScaledImageView(Context context) {
			super(context);
		}

		/**
		 * For a drawable set with setImageDrawable, the measured height follows the measured width
		 * at the drawable's aspect ratio. Views that use only setBackground have no drawable and
		 * measure normally. The MATRIX scale type draws the drawable unscaled from the top-left
		 * corner.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setScaleType(ScaleType.MATRIX);
			Drawable d = getDrawable();
			if (d != null) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// With a width of 100 px and a 60x40 drawable, the height is ceil(100 × 40 / 60) =
				// ceil(66.67) = 67 px.
				int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
				setMeasuredDimension(width, height);
			} else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	//////////////////////////////////////////////////////////////////////////////

	public void setWebview(LPCWebView fWebView) {
		this.fWebView = fWebView;
	}

	public LPCWebView getWebview() {
		return fWebView;
	}

	/**
	 * Points the manager at this fragment and, if the page has finished loading, pushes the
	 * manager's MStorage map and FStorage preferences into LEMP as JSON. Only the branch taken
	 * while isFirst is false also fires the page's onResume event.
	 */
	@Override
	public void resume() {
		try {
			if (isFirst) {
				manager = LPCManager.getInstance();

				manager.setActivity(null);
				manager.setWebView(null);
				manager.setFragment(this);
				manager.setFWebView(this.fWebView);

				if (fWebView.isLoaded()) {
					Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
					Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
					// Each assignment is a separate loadUrl, so MStorage is set before FStorage.
					fWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
					fWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
				}

				isFirst = false;
			} else {
				manager = LPCManager.getInstance();

				manager.setActivity(null);
				manager.setWebView(null);
				manager.setFragment(this);
				manager.setFWebView(this.fWebView);

				if (fWebView.isLoaded()) {
					Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
					Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
					fWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
					fWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));

					// onResume is sent after both storage assignments, so the page handler sees
					// the refreshed values.
					fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");
					Logger.d("event call", "javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the fragment is shown again, a loaded page gets its storage refreshed and the keyboard
	 * is hidden, on the UI thread. Then any callback saved in callbackName and callbackMessage is
	 * delivered and the pair is cleared so it runs once.
	 */
	@Override
	public void showFragment() {
		super.showFragment();

		if (fWebView.isLoaded()) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(fWebView.getWindowToken(), 0);

						Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
						Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
						fWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
						fWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// The saved callback is sent with no data argument, so callback uses its loadUrl path.
		if (callbackName != "") {
			callback(callbackName, callbackMessage, "");
			callbackName = "";
			callbackMessage = "";
		}

	}

	/**
	 * Returns the orientation argument as stored by onActivityCreated, not the current device
	 * orientation; it is null if that argument was never given.
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * Points the manager at this fragment on every lifecycle resume, so native calls made through
	 * the manager reach this page after another fragment or activity held it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		manager = LPCManager.getInstance();

		manager.setActivity(null);
		manager.setWebView(null);
		manager.setFragment(this);
		manager.setFWebView(this.fWebView);
	}

	/**
	 * Landscape hides a bar only when its auto-hide flag is set; portrait shows a bar again only
	 * when its visibility flag is set. Other orientation values change nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int o = newConfig.orientation;
		switch (o) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (titleHidden) {
					headerLayout.setVisibility(View.GONE);
				}

				if (toolHidden) {
					toolbarLayout.setVisibility(View.GONE);
				}

				break;

			case Configuration.ORIENTATION_PORTRAIT:
				if (titleVisible) {
					headerLayout.setVisibility(View.VISIBLE);
				}

				if (toolVisible) {
					toolbarLayout.setVisibility(View.VISIBLE);
				}

				break;
		}
	}

	/**
	 * Same refresh as showFragment, run when a hide/show transaction makes this fragment visible;
	 * hiding does nothing.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			if (fWebView.isLoaded()) {
				try {
					Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
					Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
					fWebView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
					fWebView.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (callbackName != "") {
				callback(callbackName, callbackMessage, "");
				callbackName = "";
				callbackMessage = "";
			}
		}
	}

	/**
	 * Opens the popup layer on the UI thread. It sets showingPopupView, so events, callbacks and
	 * the back key go to the popup. It also blocks clicks on the main view and, for a non-empty
	 * address, loads that page in a new popup web view of the given pixel size. obj is stored as
	 * the "data" argument, minus its hardware_accelator key, so getArguments() must be non-null.
	 * closePopupview undoes each of these steps.
	 */
	public void showPopupview(final String address, final int width, final int height, final JSONObject obj) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				showingPopupView = true;

				LinearLayout main = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "main_view"));
				main.setClickable(false);

				ScrollView scroll = (ScrollView) wrapper.findViewById(RUtil.getIdR(getActivity(), "pop_scroll"));
				LinearLayout layout = (LinearLayout) wrapper.findViewById(RUtil.getIdR(getActivity(), "popup"));
				layout.setBackgroundColor(AppConfig.WEBVIEW_DIALOGOUTSIDECOLOR);

				// An empty address shows the popup layer with no new web view, so popupWebView
				// keeps whatever value it already had.
				if (!address.equals("")) {
					popupWebView = new LPCWebView(LPCWebFragment.this);

					try {
						if (obj.has("hardware_accelator")) {
							if (!obj.getBoolean("hardware_accelator")) {
								popupWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							}
							// The layer-type flag is applied here and then removed, so it is not
							// passed to the page in the data argument.
							obj.remove("hardware_accelator");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// width and height go straight into LayoutParams, so they are pixels, or the
					// MATCH_PARENT / WRAP_CONTENT constants.
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
					layout.addView(popupWebView, params);

					getArguments().putString("data", obj.toString());

					String url = ImageWrapper.getUri(address);

					popupWebView.loadUrl(url);
				}

				// Bringing the layer to the front and making it clickable keeps touches from
				// reaching the main view beneath it.
				layout.bringToFront();
				layout.setGravity(Gravity.CENTER);
				layout.setVisibility(View.VISIBLE);
				layout.setClickable(true);
				scroll.setVisibility(View.VISIBLE);

				if (popupWebView != null) {
					// A transparent popup web view lets the AppConfig.WEBVIEW_DIALOGOUTSIDECOLOR
					// background show around and through the page.
					popupWebView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
	}
}
