/*
 * Shows an LPCWebView inside a native header bar and bottom toolbar whose look and buttons are
 * driven by JSON from the page. onCreate inflates the layout, adds the web view, loads the
 * intent's target page, sets the orientation, and then applies AppConfig defaults to the bars
 * through setHeader and setBottom. setApp later rebuilds the bars from a JSON description and tags
 * each button view with its action and action type. onClick then sends taps through buttonEvent to
 * a JavaScript function or an LPCManager interface. Native-to-page calls are made by loading
 * javascript: URLs, for callbacks, the back key, and the storage sync in onResume, which also
 * registers this activity and its web view with the LPCManager singleton.
 */
package com.bralavio.lemp.core.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.plugin.CompleteListener;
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

public abstract class LPCWebActivity extends LPCActivity implements View.OnClickListener {
	/**
	 * Last requested title bar visibility: set from AppConfig in setHeader or from the titlebar's
	 * visible key in setApp. onConfigurationChanged reads it to decide whether the header comes
	 * back in portrait.
	 */
	private boolean titleVisible;
	/**
	 * Last requested bottom toolbar visibility, kept the same way as titleVisible: set in
	 * setBottom or from the toolbar's visible key, and read when rotating back to portrait.
	 */
	private boolean toolVisible;

	private LinearLayout headerLayout;
	/**
	 * Children of headerLayout, created by setApp only when a titlebar object is given, so they
	 * are null until then. Left and right each take weight 1 of the leftover width, and the title
	 * column wraps its text between them.
	 */
	private LinearLayout headerLeftLayout;
	private LinearLayout headerTitleLayout;
	private LinearLayout headerRightLayout;
	private LinearLayout toolbarLayout;

	/**
	 * Fetched and given this activity's views in onResume. It is not read anywhere else in this
	 * class.
	 */
	private LPCManager manager;

	@Override
	public void callback(String callbackName, String message, String data){
		// The web view is touched here, so the script load is posted to the UI thread and this
		// method can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(callbackName != null && !callbackName.equals("")){
					// Only callbackName is quoted. message and data are spliced in raw, so they
					// must already be valid JavaScript expressions such as JSON text. For example,
					// message "{}" and data "{a:1}" yield responser({callback:'cb'}, {message:{}},
					// {a:1}).
					webView.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:'"+callbackName+"'}, {message:"+message+"}, " + data+ ");");
					Logger.i("LPCActivity", "================================== javascript:javascript:LEMPCore.CallbackManager.responser({callback:'" + callbackName + "'}, {message:" + message + "}, " + data + ");");
				}
			}
		});
	}	

	public LPCWebView getWebview() {
		return webView;
	}

	@Override
	public void onBackPressed() {
		// backAction is inherited from LPCActivity. When it is set, the back key does not close
		// the activity and instead raises an onBackButton event in the page, which decides what to
		// do.
		if (backAction) {
			Logger.d("onBackPressed", "javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
			webView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onBackButton'}, {message:{}});");
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Routes a tapped bar button by the tags setApp attached. actionType "jscall" calls the
	 * function named by action in the page, "popup" does nothing, and any other type, including a
	 * missing one, runs the LPCManager interface whose ID is in action.
	 */
	private void buttonEvent(View view) {
		try {		
			Logger.i("button Event", "actionType::" + view.getTag(RUtil.getIdR(getApplicationContext(), "actionType")));
			Logger.i("button Event", "action::" + view.getTag(RUtil.getIdR(getApplicationContext(), "action")));
			Logger.i("button Event", "tag::" + view.getTag());

			// The actionType tag is cast to String, so a non-String tag throws ClassCastException
			// and ends up in the catch below without running any action.
			if(view.getTag(RUtil.getIdR(getApplicationContext(), "actionType")) != null && !((String)view.getTag(RUtil.getIdR(getApplicationContext(), "actionType"))).equals("") && ((String)view.getTag(RUtil.getIdR(getApplicationContext(), "actionType"))).equals("jscall")) {	// JavaScript call
				Logger.i("button Event", "jscall::" + "javascript:" + view.getTag(RUtil.getIdR(getApplicationContext(), "action")) +"()");
				if(webView != null)
					webView.loadUrl("javascript:" + view.getTag(RUtil.getIdR(getApplicationContext(), "action")) +"()");
			} else if(view.getTag(RUtil.getIdR(getApplicationContext(), "actionType")) != null && !((String)view.getTag(RUtil.getIdR(getApplicationContext(), "actionType"))).equals("") && ((String)view.getTag(RUtil.getIdR(getApplicationContext(), "actionType"))).equals("popup")) {	// Popup Action
				// popup actions are not handled here
			} else {														// Plugin
				Logger.i("button Event", "taskID::" +view.getTag(RUtil.getIdR(getApplicationContext(), "action")));
				// A missing action tag makes toString throw a NullPointerException, which the
				// catch below absorbs. An empty action runs nothing.
				if(!view.getTag(RUtil.getIdR(getApplicationContext(), "action")).toString().equals("")) {
					// The interface gets an empty argument object, and its result is dropped by
					// the no-op listener.
					LPCManager.getInstance().executeInterfaceFromID((String)view.getTag(RUtil.getIdR(getApplicationContext(), "action")), new JSONObject(), new CompleteListener() {

						@Override
						public void resultCallback(String callbackName, String message, JSONObject data) {
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only JSON objects carrying control_id, image_name or IMAGENAME. Strings, numbers or
	 * nested arrays in a button list are skipped by the callers.
	 */
	private boolean isButtonObject(Object obj) {
		boolean result = false;
		if(obj instanceof JSONObject) {
			JSONObject jObj = (JSONObject)obj;
			if(jObj.has("control_id") || jObj.has("image_name") || jObj.has("IMAGENAME")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Needs a drawable with a positive intrinsic width and height, because createBitmap rejects
	 * sizes of zero or less. Bitmap drawables hand back their own bitmap, and any other drawable
	 * is drawn once onto a new ARGB bitmap of its intrinsic size.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable)drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns true when any HOME_PAGE_LIST entry contains s as a substring. For example, an entry
	 * "www/main.html" matches the target "main.html", while an entry "main.html" does not match
	 * the target "www/main.html".
	 */
	private boolean isHome(String s) {
		boolean result = false;
		try {
			if(AppConfig.HOME_PAGE_LIST == null)
				return false;

			int length = AppConfig.HOME_PAGE_LIST.length();
			for (int i=0; i<length; i++) {
				// Once a match is found, the remaining entries are passed over instead of breaking
				// out of the loop. Exceptions from a non-string entry are swallowed and leave
				// result as it was.
				if(result ) continue;
				if(AppConfig.HOME_PAGE_LIST.getString(i).contains(s)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape, each bar is hidden only if its AppConfig auto-hide flag is set. In
		// portrait, each bar is shown again only if its last requested visibility was true, so
		// bars hidden on purpose stay hidden after rotation.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if(AppConfig.TITLEBAR_AUTO_HEDDEN) {
				headerLayout.setVisibility(View.GONE);
			}

			if(AppConfig.BOTTOM_TOOLBAR_AUTO_HEDDEN)
				toolbarLayout.setVisibility(View.GONE);

			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if(titleVisible) {
				headerLayout.setVisibility(View.VISIBLE); 
			}
				
			if(toolVisible)
				toolbarLayout.setVisibility(View.VISIBLE);

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(RUtil.getLayoutR(this, "activity_main"));

		// Lifts all StrictMode thread checks for this thread from this point on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		LinearLayout mainView = (LinearLayout) findViewById(RUtil.getIdR(this, "main_view"));
		// webView is the field inherited from LPCActivity. It is created here and fills main_view.
		webView = new LPCWebView(this);
		mainView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Intent intent = getIntent();

		// The target page passes through ImageWrapper.getUri before loading. It also marks this as
		// a home activity when it appears in HOME_PAGE_LIST, which later stops setApp from adding
		// the default back button.
		if(intent.hasExtra("target_page")) {					// target page load
			String targetPage = intent.getExtras().getString("target_page");
			webView.loadUrl(ImageWrapper.getUri(targetPage));

			if(isHome(targetPage))
				isHomeActivity = true;
		}

		// Hardware acceleration is on unless the extra is explicitly false, in which case the web
		// view draws through a software layer.
		boolean isHardware = intent.getBooleanExtra("hardware_accelator", true);

		if(!isHardware)
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		// Matching is by prefix, so "landscape" and "land" both lock landscape. "none" locks
		// portrait only when LPCInit.fixedOrientation is set. Any other value, or no extra at all,
		// follows the sensor.
		if(intent.hasExtra("orientation")) {
			String orientation = intent.getExtras().getString("orientation");			// landscape, portrait

			if(orientation.startsWith("land")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if(orientation.startsWith("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if(orientation.startsWith("none")) {
				if(LPCInit.fixedOrientation)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// super.onCreate runs only after the content view and web view exist, so anything
		// LPCActivity.onCreate does can already reach webView.
		super.onCreate(savedInstanceState);

		// These must come after setContentView, because they look up header_view and bottom_view
		// in the inflated layout and store them for onConfigurationChanged and setApp.
		setHeader();
		setBody();
		setBottom();
	}

	/**
	 * Applies AppConfig title bar defaults: background image, height and visibility. The launcher
	 * activity never shows the header, whatever the config says.
	 */
	private void setHeader() {
		headerLayout = (LinearLayout) findViewById(RUtil.getIdR(getApplicationContext(), "header_view"));

		titleVisible = AppConfig.DEFAULT_TITLEBAR_VISIBLE;

		// This compares exact runtime classes, so only the class equal to
		// LPCInit.LAUNCHER_ACTIVITY is excluded, not its subclasses.
		if(getClass() != LPCInit.LAUNCHER_ACTIVITY) {
				if(titleVisible) {
					headerLayout.setVisibility(View.VISIBLE);
					
					if(AppConfig.DEFAULT_TITLEBAR_IMAGE.length() > 0) {
						try {
							headerLayout.setBackground(ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_IMAGE, getApplicationContext()));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					
					// Converts the configured height from dp to pixels and truncates to int. For
					// example, 44 dp at density 1.5 gives 66 px.
					int titlebarHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_HEIGHT, getResources().getDisplayMetrics() );
					Logger.e("height", "DEFAULT_TITLEBAR_HEIGHT = " + AppConfig.DEFAULT_TITLEBAR_HEIGHT);
					Logger.e("title_height", "DEFAULT_TITLEBAR_HEIGHT = " + titlebarHeight);
					
					// 기본값
					LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titlebarHeight);
					headerLayout.setLayoutParams(layout1);
				} else {
					headerLayout.setVisibility(View.GONE);
				}
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors setHeader for the bottom toolbar: AppConfig background, dp height and visibility,
	 * and always hidden in the launcher activity.
	 */
	private void setBottom() {

		toolbarLayout = (LinearLayout) findViewById(RUtil.getIdR(getApplicationContext(), "bottom_view"));
		toolVisible = AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE;
		if(getClass() != LPCInit.LAUNCHER_ACTIVITY) {
			if(toolVisible) {
				if(AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE.length() > 0)
					try {
						toolbarLayout.setBackground(ImageWrapper.getDrawable(AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE, getApplicationContext()));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				
				// default
				int tool_height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT, getResources().getDisplayMetrics() );
				Logger.e("height", "DEFAULT_BOTTOM_TOOLBAR_HEIGHT = " + AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT);
				Logger.e("tool_height", "DEFAULT_BOTTOM_TOOLBAR_HEIGHT = " + tool_height);
				LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tool_height);
				toolbarLayout.setLayoutParams(layout1);	
			} else {
				toolbarLayout.setVisibility(View.GONE);
			}
		} else {
			toolbarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called between setHeader and setBottom in onCreate. It currently does nothing.
	 */
	private void setBody() {
	}

	// Image view whose height follows the drawable's aspect ratio at the measured width
	private class AspectRatioImageView extends ImageView {

		public AspectRatioImageView(Context context){
			super(context);
		}            

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			setScaleType(ImageView.ScaleType.MATRIX);

			Drawable d = getDrawable();
			
			if(d != null){
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// Height follows the drawable's aspect ratio at the measured width, rounded up.
				// For example, a width of 300 with a 100x50 drawable measures 300x150. Without a
				// drawable, normal ImageView measuring applies.
				int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
				setMeasuredDimension(width, height);
			}else{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}


	@Override
	public void setApp(JSONObject titleObject) {
		try {
			// Pixel defaults from AppConfig dp values. A size key in the JSON overrides them
			// below.
			int defaultTitle = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_HEIGHT, getResources().getDisplayMetrics() );
			int defaultBottom = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT, getResources().getDisplayMetrics() );
			int marginBig = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics() );
			int marginWide = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics() );
			int marginNormal = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics() );
			int height = defaultTitle, weight = 0;
			LinearLayout.LayoutParams header_lp1 = new LinearLayout.LayoutParams(marginBig, height, weight);
			LinearLayout.LayoutParams header_lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, weight+1);
			LinearLayout.LayoutParams header_lp3 = new LinearLayout.LayoutParams(marginBig * 2, height, weight);
			// Spacer (4 dp wide) and back-button (50x40 dp) params, used only for the default back
			// button.
			LinearLayout.LayoutParams header_lp4 = new LinearLayout.LayoutParams(marginNormal, marginBig);
			LinearLayout.LayoutParams header_lp5 = new LinearLayout.LayoutParams(marginWide, marginBig);
			
			if (titleObject.has("titlebar")) {
				// The whole header is cleared and rebuilt whenever a titlebar key is present, even
				// if the titlebar object is otherwise empty.
				headerLayout.removeAllViews();

				headerLeftLayout = new LinearLayout(getApplicationContext());
				headerTitleLayout = new LinearLayout(getApplicationContext());
				headerRightLayout = new LinearLayout(getApplicationContext());
				
				headerLeftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));		
				headerTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));		
				headerRightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				
				headerLayout.addView(headerLeftLayout);
				headerLayout.addView(headerTitleLayout);
				headerLayout.addView(headerRightLayout);				
				
				JSONObject jTitle = titleObject.getJSONObject("titlebar");
				
				if (jTitle.has("image_name")) {
					String titlebarImg = jTitle.getString("image_name");
					if(!titlebarImg.equals("")) {
						try {
							headerLayout.setBackground(ImageWrapper.getDrawable(titlebarImg, getApplicationContext()));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				// size is in dp and replaces the default height. The title text and button heights
				// below are based on this value, so it must be read first.
				if (jTitle.has("size")) {
					int size = jTitle.getInt("size");
					defaultTitle = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics() );
				}

				Logger.e("title_height", "title_height = " + defaultTitle);
				headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultTitle));

				if (jTitle.has("title")) {
					String title = jTitle.getString("title").trim();
					TextView text = new TextView(getApplicationContext());
					text.setGravity(Gravity.CENTER);

					// The old title is removed whenever a title key is present, so an empty or
					// blank title clears it.
					headerTitleLayout.removeAllViews();
					if(!title.equals("")) {
						text.setText(title);
						text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, AppConfig.DEFAULT_TITLEBAR_TEXTSIZE, getResources().getDisplayMetrics() ));
						text.setTextColor(Def.topTitleColor_02);
						headerTitleLayout.addView(text, -1, defaultTitle);
					}
				}

				// Visibility changes only when the key is present. It is also stored so that
				// rotation keeps honouring it.
				if (jTitle.has("visible")) {
					titleVisible = jTitle.getBoolean("visible");

					if(titleVisible) {
						headerLayout.setVisibility(View.VISIBLE);
					} else {
						headerLayout.setVisibility(View.GONE);
					}
				} 

				if (jTitle.has("left") && jTitle.getJSONArray("left").length() > 0) {
					headerLeftLayout.removeAllViews();

					JSONArray arrayLeft = jTitle.getJSONArray("left");
					int buttonLength = arrayLeft.length();
					// The enclosing check guarantees at least one entry, so the division is by a
					// positive count. The result is only the starting width, which an image's
					// aspect ratio replaces.
					int buttonWidth = headerLeftLayout.getWidth() / buttonLength;

					for( int i = 0; i < arrayLeft.length(); i++ ) {
						if(!isButtonObject(arrayLeft.get(i))) {
							Logger.i("set_app", "not Button Object left : " + i + " " + arrayLeft.get(i));
							continue;
						}

						LinearLayout spacer = new LinearLayout(getApplicationContext());
						spacer.setLayoutParams(header_lp4);

						JSONObject buttonObj = arrayLeft.getJSONObject(i);

						// Every button object must carry all five keys as strings. A missing key
						// throws JSONException and ends setApp.
						String textBtn = buttonObj.getString("button_text");
						String imgBtn = buttonObj.getString("image_name");
						String actionType = buttonObj.getString("action_type");
						String controlId = buttonObj.getString("control_id");
						String action = buttonObj.getString("action");

						float newWidth = buttonWidth;
						float newHeight = defaultTitle;

						// Only MHBarButton entries produce a view. Any other control_id is skipped
						// without a log entry.
						if(controlId.equals("MHBarButton")) {
							View leftView = null;
							if(!imgBtn.equals("")) {
								leftView = new AspectRatioImageView(getApplicationContext());

								try {
									Bitmap bm = drawableToBitmap(ImageWrapper.getDrawable(imgBtn, getApplicationContext()));

									// Scales the image to the bar height while keeping its ratio.
									// For example, a 96 px bar and a 60x30 bitmap give ratio 3.2
									// and a 192x96 button.
									float ratio = newHeight / bm.getHeight();
									newWidth = bm.getWidth() * ratio;
									newHeight = bm.getHeight() * ratio;

									Bitmap bm2 = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
									((AspectRatioImageView) leftView).setBackground(new BitmapDrawable(getResources(), bm2));
								} catch (IOException e) {
									e.printStackTrace();
									// If the image cannot be read, the button becomes red text,
									// and "?" is used when no button_text was given so the tap
									// target is still visible.
									leftView = new TextView(getApplicationContext());
									if(textBtn.length() == 0)
										textBtn = "?";

									((TextView) leftView).setText(textBtn);
									((TextView) leftView).setTextColor(Color.RED);
									((TextView) leftView).setTextSize(Def.top_DipFontSize);
									((TextView) leftView).setGravity(Gravity.CENTER_VERTICAL);
								}
							} else {
								leftView = new TextView(getApplicationContext());
								((TextView) leftView).setText(textBtn);
								((TextView) leftView).setTextColor(Color.RED);
								((TextView) leftView).setTextSize(Def.top_DipFontSize);
								((TextView) leftView).setGravity(Gravity.CENTER_VERTICAL);
							}

							// Text buttons wrap their width, while image buttons take the scaled
							// image width. The height is always the bar height, or the scaled
							// height for images.
							leftView.setLayoutParams(new LinearLayout.LayoutParams(leftView instanceof TextView ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) newWidth, (int) newHeight));
							// These tags are what buttonEvent reads on tap, under the action and
							// actionType resource IDs.
							leftView.setTag(RUtil.getIdR(getApplicationContext(), "action"), action);
							leftView.setTag(RUtil.getIdR(getApplicationContext(), "actionType"), actionType);
							leftView.setOnClickListener(this);
							headerLeftLayout.addView(leftView);
						}
					}
				} else if(!isHomeActivity){
					LinearLayout spacer = new LinearLayout(this);
					spacer.setLayoutParams(header_lp4);

					ImageButton leftImageBtn = new ImageButton(this);
					try {

						Drawable drawable = null;
						if(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE.length() > 0) {
							try {
								drawable = ImageWrapper.getDrawable(AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE, this);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							drawable = ImageWrapper.getDrawableAsset("native/back_btn.png", this);
						}


						leftImageBtn.setBackground(drawable);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Only an action tag is set, with no actionType. buttonEvent therefore takes
					// the plugin path and runs the LPCManager interface APP_FUNC_GOTO_BACK.
					leftImageBtn.setTag(RUtil.getIdR(this, "action"), "APP_FUNC_GOTO_BACK");

					leftImageBtn.setOnClickListener(this);

					Logger.d("", "topLeftView::" + headerLeftLayout.getChildAt(0));

					if(headerLeftLayout != null)
						headerLeftLayout.removeAllViews();

					headerLeftLayout.addView(spacer, header_lp4);
					headerLeftLayout.addView(leftImageBtn, header_lp5);
				}

				// Right buttons follow the same rules as the left ones, except that image buttons
				// start as plain ImageViews.
				if (jTitle.has("right") && jTitle.getJSONArray("right").length() > 0) {
					headerRightLayout.removeAllViews();

					JSONArray arrayRight = jTitle.getJSONArray("right");
					int buttonLength = arrayRight.length();
					int buttonWidth = headerRightLayout.getWidth() / buttonLength;
					Logger.e("set_app", "buttonLength = " + buttonLength);
					Logger.e("set_app", "buttonWidth = " + buttonWidth);

					for( int i = 0; i < arrayRight.length(); i++ ) {
						if(!isButtonObject(arrayRight.get(i))) {
							Logger.i("set_app", "not Button Object right : " + i + " " + arrayRight.get(i));
							continue;
						}

						LinearLayout spacer = new LinearLayout(getApplicationContext());
						spacer.setLayoutParams(header_lp4);

						JSONObject buttonObj = arrayRight.getJSONObject(i);

						String textBtn = buttonObj.getString("button_text");
						String imgBtn = buttonObj.getString("image_name");
						String actionType = buttonObj.getString("action_type");
						String controlId = buttonObj.getString("control_id");
						String action = buttonObj.getString("action");

						float newWidth = buttonWidth;
						float newHeight = defaultTitle;

						if(controlId.equals("MHBarButton")) {
							View rightView = new ImageView(getApplicationContext());

							if(!imgBtn.equals("")) {
								try {
									Bitmap bm = drawableToBitmap(ImageWrapper.getDrawable(imgBtn, getApplicationContext()));
									Logger.e("set_app", "bm.getHeight() = " + bm.getHeight());
									Logger.e("set_app", "bm.getWidth() = " + bm.getWidth());

									float ratio = newHeight / bm.getHeight();
									newWidth = bm.getWidth() * ratio;
									newHeight = bm.getHeight() * ratio;

									Logger.e("set_app", "rate = " + ratio);
									Logger.e("set_app", "newWidth = " + newWidth);
									Logger.e("set_app", "newHeight = " + newHeight);					

									Bitmap bm2 = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
									((ImageView) rightView).setBackground(new BitmapDrawable(getResources(), bm2));
								} catch (IOException e) {
									e.printStackTrace();

									if(textBtn.length() == 0)
										textBtn = "?";

									rightView = new TextView(getApplicationContext());
									((TextView) rightView).setText(textBtn);
									((TextView) rightView).setTextColor(Color.RED);
									((TextView) rightView).setTextSize(Def.top_DipFontSize);
									((TextView) rightView).setGravity(Gravity.CENTER_VERTICAL);
								}
							} else {
								rightView = new TextView(getApplicationContext());
								((TextView) rightView).setText(textBtn);
								((TextView) rightView).setTextColor(Color.RED);
								((TextView) rightView).setTextSize(Def.top_DipFontSize);
								((TextView) rightView).setGravity(Gravity.CENTER_VERTICAL);
							}

							rightView.setLayoutParams(new LinearLayout.LayoutParams(rightView instanceof TextView ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) newWidth, (int) newHeight));
							rightView.setOnClickListener(this);
							rightView.setTag(RUtil.getIdR(getApplicationContext(), "action"), action);
							rightView.setTag(RUtil.getIdR(getApplicationContext(), "actionType"), actionType);
							// Each button is inserted at index 0, so the first array entry ends up
							// rightmost. Right gravity keeps the group against the right edge.
							headerRightLayout.addView(rightView, 0);
							headerRightLayout.setGravity(Gravity.RIGHT);
						}
					}
				} else {
					// If no right buttons are given, any previous right buttons are cleared.
					if(headerRightLayout != null)
						headerRightLayout.removeAllViews();

				}
			}

			// "bottom_toolbar" wins when both keys are present. The toolbar is cleared and its
			// height reset before its own keys are read.
			if(titleObject.has("bottom_toolbar") || titleObject.has("toolbar")) {
				toolbarLayout.removeAllViews();

				JSONObject jTool = null;
				if(titleObject.has("bottom_toolbar"))
					jTool = titleObject.getJSONObject("bottom_toolbar");
				else
					jTool = titleObject.getJSONObject("toolbar");

				if (jTool.has("size")) {
					int size = jTool.getInt("size");
					defaultBottom = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics() );
				}  

				// Weight 1 here lets the toolbar share leftover space in its parent, with
				// defaultBottom as its pixel height.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, defaultBottom, 1);
				toolbarLayout.setLayoutParams(ll);

				if (jTool.has("image_name")) {
					String imgTool= jTool.getString("image_name");
					if(imgTool.length() > 0) {
						try {
							toolbarLayout.setBackground(ImageWrapper.getDrawable(imgTool, getApplicationContext()));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				if (jTool.has("visible")) {
					toolVisible = jTool.getBoolean("visible");

					if(toolVisible) {
						toolbarLayout.setVisibility(View.VISIBLE);
					} else {
						toolbarLayout.setVisibility(View.GONE);
					}
				} 

				// Buttons are only rebuilt when the array is non-empty, which also keeps the width
				// division below away from zero.
				if (jTool.has("buttons") && jTool.getJSONArray("buttons").length() > 0) {
					JSONArray arrayButtons = jTool.getJSONArray("buttons");

					toolbarLayout.removeAllViews();

					for( int i = 0; i < arrayButtons.length(); i++ ) {
						if(!isButtonObject(arrayButtons.get(i))) {
							Logger.i("set_app", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));
						} else {
							// throws when a button has no action_type
							((JSONObject) arrayButtons.get(i)).getString("action_type");
						}
					}

					int buttonLength = arrayButtons.length();
					int buttonWidth = toolbarLayout.getWidth() / buttonLength;

					Logger.e("set_app", "buttonLength = " + buttonLength);
					Logger.e("set_app", "buttonWidth = " + buttonWidth);

					// Each toolbar button sits centered in its own weight-1 cell, so the buttons
					// split the toolbar width evenly.
					for( int i = 0; i < buttonLength; i++ ) {

						if(!isButtonObject(arrayButtons.get(i))) {
							Logger.i("set_app", "not Button Object arrayButtons : " + i + " " + arrayButtons.get(i));

							continue;
						}

						JSONObject button_control_info = (JSONObject) arrayButtons.get(i);

						String textTool = button_control_info.getString("button_text");
						String imgTool = button_control_info.getString("image_name");
						String toolActionType = button_control_info.getString("action_type");
						String action = button_control_info.getString("action");

						LinearLayout spacer = new LinearLayout(getApplicationContext());
						spacer.setGravity(Gravity.CENTER);
						spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));		

						// Text buttons keep the starting width buttonWidth, which comes from the
						// toolbar's current measured width. Image buttons get their width from the
						// image ratio.
						float newWidth = buttonWidth;
						float newHeight = defaultBottom;

						View tool_button = null;
						if(!imgTool.equals("")) {
							tool_button = new AspectRatioImageView(getApplicationContext());

							try {
								Bitmap bm = drawableToBitmap(ImageWrapper.getDrawable(imgTool, getApplicationContext()));
								
								Logger.e("set_app", "bm.getHeight() = " + bm.getHeight());
								Logger.e("set_app", "bm.getWidth() = " + bm.getWidth());

								float ratio = newHeight / bm.getHeight();
								newWidth = bm.getWidth() * ratio;
								newHeight = bm.getHeight() * ratio;

								Logger.e("set_app", "rate = " + ratio);
								Logger.e("set_app", "newWidth = " + newWidth);
								Logger.e("set_app", "newHeight = " + newHeight);
								
								Bitmap bm2 = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
								Drawable dd = new BitmapDrawable(getResources(), bm2);

								((AspectRatioImageView) tool_button).setImageDrawable(dd);			
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							tool_button = new TextView(getApplicationContext());
							((TextView) tool_button).setText(textTool);
							((TextView) tool_button).setTextColor(Color.RED);
							((TextView) tool_button).setTextSize(Def.top_DipFontSize);
							((TextView) tool_button).setGravity(Gravity.CENTER_VERTICAL);
						}

						tool_button.setLayoutParams(new LinearLayout.LayoutParams((int) newWidth, (int) newHeight));
						tool_button.setOnClickListener(this);
						tool_button.setTag(RUtil.getIdR(getApplicationContext(), "action"), action);
						// The button's index in the array is also tagged under control_seq.
						// buttonEvent does not read this tag.
						tool_button.setTag(RUtil.getIdR(getApplicationContext(), "control_seq"), String.valueOf(i));
						tool_button.setTag(RUtil.getIdR(getApplicationContext(), "actionType"), toolActionType);
						// Sets the button background to fully transparent, so the toolbar
						// background shows behind it.
						tool_button.setBackgroundColor(0);
						spacer.addView(tool_button);
						toolbarLayout.addView(spacer);
					}
				} 
			}

			// Runs after the bars are built, so the page can read them. The value is called as a
			// no-argument function name.
			if (titleObject.has("callback")) {
				String scallback = titleObject.getString("callback");
				Logger.d("set_app","javascript:" + scallback + "()");

				if(webView != null)
					webView.loadUrl("javascript:" + scallback +"()");
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		buttonEvent(v);
	}

	public void setWebview(LPCWebView webView) {
		this.webView = webView;
	}

	@Override
	protected void onResume() {
		// Each time the activity comes back to the front, it makes itself and its web view the
		// LPCManager's current targets and clears any fragment and fragment web view set earlier.
		super.onResume();
		try {
			manager = LPCManager.getInstance();
			manager.setActivity(this);
			manager.setWebView(webView);
			manager.setFragment(null);
			manager.setFWebView(null);

			// The storage is only pushed to an already loaded page. MStorage is sent as a JSON map
			// and FStorage as JSON built from preferences, assigned to LEMP globals in the page.
			if(webView.isLoaded()) {
				Logger.i("LPCActivity", "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
				Logger.i("LPCActivity", "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(manager.getFStorage()));			
				webView.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(manager.getMStorage()).toString());
				webView.loadUrl("javascript:LEMP.FStorage = "
						+ JsonUtil.getPreferencesToJson(manager.getFStorage()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
