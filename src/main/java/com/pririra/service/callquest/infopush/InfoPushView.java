/*
 * Builds and drives an information push: a transparent layout holding a WebView that loads the
 * push URL, an optional marquee title and subtitle, and a close button, placed in a window owned
 * by an IPPrologueView. As the WebView client it sends feedback when a page starts, on load errors
 * and on SSL errors, and when a page finishes it reveals the titles. In in-call mode (shouldShow),
 * start() builds the layout and adds the placeholder window, and show() then resizes it. Otherwise
 * show() builds the layout and adds the window in one step. The ready flag stops either path from
 * building twice until dismiss() clears it.
 */
package com.pririra.service.callquest.infopush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherServiceListener;
import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.network.dto.CallNotifyRequest;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.DebugLog;
import com.pririra.util.FeedbackSender;
import com.pririra.util.ResourceUtil;
import com.pririra.util.StringUtils;

import app.glue.InfoPushChromeClient;
import app.glue.StringDecoder;

import org.json.JSONObject;

/**
 * Information push view class
 *
 */
public class InfoPushView extends WebViewClient implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Stays null when the constructor is given a null context, which turns layout building and
	 * error reporting into no-ops.
	 */
	private Context context                   = null;
	private WebView webView                   = null;
	/**
	 * Rebuilt by every buildLayout call and released by dismiss(); the click, touch and
	 * page-finished handlers also drop it once its view is gone.
	 */
	private IPPrologueView prologueView       = null;
	private CallQuestPayloadData payload      = null;
	private String payloadKey                 = null;
	private TextView titleView                = null;
	private TextView subtitleView             = null;
	/**
	 * Passed to IPPrologueView.setDuration, so -1 means 600 seconds and smaller values are raised
	 * to 2.
	 */
	private int timeoutSeconds;

	/**
	 * Chooses the in-call flow: start() acts only when true, and show() builds the layout only
	 * when false.
	 */
	private boolean shouldShow                = false;
	private String url                        = null;
	private int textSize                      = 0;
	private String title                      = null;
	private String subtitle                   = null;

	/**
	 * Guarded by this object's monitor through setReady and isReady; it is set before building so
	 * a second start() or show() call does not build again.
	 */
	private boolean ready;

	/**
	 * Constructor
	 * @param context Context instance
	 * @param url Information push url
	 */
	public InfoPushView(Context context, final CallQuestPayloadData payload, final String url) {
		if (context == null)
			return;

		this.url     = url;
		this.context = context;
		// setTitle and setSubtitle ignore null, so these two calls leave the title and subtitle
		// null and the matching TextViews are not created.
		setTextSize(0);
		setTitle(null);
		setSubtitle(null);
		setReady(false);
		ready        = false;
		this.payload = payload;
	}

	/**
	 * create layout
	 */
	private void buildLayout() {
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		if (context == null) return;

		// Converts dp to pixels for the padding below, e.g. density 3.0 turns 10 dp into 30 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams finalLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// root layout
		FrameLayout rootLayout = new FrameLayout(context);
		rootLayout.setLayoutParams(finalLayoutParams);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);

		// contents layout
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(finalLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.TRANSPARENT);

		// webview
		webView = new WebView(context);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		webView.setLayoutParams(finalLayoutParams);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		// Fixes text zoom at 100 percent so the page layout does not change with the system font
		// scale.
		webView.getSettings().setTextZoom(100);

		String userAgentString = webView.getSettings().getUserAgentString()
				+ StringDecoder.decode("")
				+ StringDecoder.decode("");
		webView.getSettings().setUserAgentString(userAgentString);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setEnableSmoothTransition(true);
		webView.setWebViewClient(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webView.setWebChromeClient(new InfoPushChromeClient(this));

		// Runs before loadUrl so the overview and wide-viewport settings are already in place for
		// the first load.
		if (payload != null) {
			applyWebviewPreset(payload.getDefaultUrl());
		}

		webView.resumeTimers();
		webView.loadUrl(url);
		contentLayout.addView(webView);

		// Kept GONE until onPageFinished, so the title does not show before the page has loaded;
		// setSelected(true) is what makes a marquee TextView scroll.
		if (title != null) {
			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			titleView = new TextView(context);
			titleView.setLayoutParams(titleLayoutParams);
			titleView.setGravity(Gravity.LEFT);
			titleView.setText(title);
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			titleView.setMarqueeRepeatLimit(-1); // forever
			titleView.setSelected(true);
			titleView.setTextColor(Color.argb(204, 255, 255, 255));
			titleView.setVisibility(View.GONE);
			titleView.setBackgroundResource(ResourceUtil.getResourceId(
					context,
					StringDecoder.decode(""),
					StringDecoder.decode("")));

			if (textSize > 0) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) textSize);
			}

			titleView.setPadding(Math.round(10.0f * scale), 0, Math.round(10.0f * scale), 0);

			contentLayout.addView(titleView);
		}

		// subtitle
		if (subtitle != null) {
			final LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			subtitleView = new TextView(context);
			subtitleView.setLayoutParams(subtitleParams);
			subtitleView.setGravity(Gravity.LEFT);
			subtitleView.setText(subtitle);
			subtitleView.setSingleLine();
			subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			subtitleView.setMarqueeRepeatLimit(-1); // forever
			subtitleView.setSelected(true);
			subtitleView.setTextColor(Color.argb(204, 255, 255, 255));
			subtitleView.setVisibility(View.GONE);

			// With no title above it, the subtitle takes the background resource the title would
			// have used; under a title it gets a solid translucent dark colour instead.
			if (title == null) {
				subtitleView.setBackgroundResource(ResourceUtil.getResourceId(
						context,
						StringDecoder.decode(""),
						StringDecoder.decode("")));
			} else {
				subtitleView.setBackgroundColor(Color.argb(204, 26, 31, 45));
			}

			if (textSize > 0) {
				// The subtitle is 10 dip smaller than the title, e.g. a text size of 24 gives 14
				// dip.
				subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (textSize - 10.0f));
			}

			subtitleView.setPadding(Math.round(10.0f * scale), 0, Math.round(10.0f * scale), 0);
			contentLayout.addView(subtitleView);
		}

		// close button layout
		LinearLayout closeLayout = new LinearLayout(context);
		closeLayout.setLayoutParams(finalLayoutParams);
		closeLayout.setBackgroundColor(Color.TRANSPARENT);
		closeLayout.setGravity(Gravity.RIGHT);

		// Create Close button
		ImageView closeButton = new ImageView(context);
		closeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		closeButton.setImageResource(ResourceUtil.getResourceId(
				context,
				StringDecoder.decode(""),
				StringDecoder.decode("")));
		closeButton.setOnClickListener(this);
		closeLayout.addView(closeButton);

		//Merger all layout
		rootLayout.addView(contentLayout);
		rootLayout.addView(closeLayout);

		if (prologueView != null) {
			prologueView = null;
		}

		// setDuration has to come before setView because setView builds the countdown timer from
		// the duration.
		prologueView = new IPPrologueView(context, payload);
		prologueView.setDuration(timeoutSeconds);
		prologueView.setView(rootLayout);
		prologueView.setInCall(shouldShow);
	}

	/**
	 * Enable overview mode and wide viewport if the url is listed in the webview preset
	 * @param defaultUrl Default information push url
	 */
	private void applyWebviewPreset(String defaultUrl) {
		// Compares the payload's default URL, not the URL being loaded, with the preset list; the
		// first match case-insensitively turns on overview mode and wide viewport, and a preset
		// without the list key changes nothing.
		if (!StringUtils.isEmpty(defaultUrl) && context != null) {
			LauncherServiceConfigData configData = LauncherServiceConfigData.getInstance();
			configData.init(context);

			JSONObject preset = configData.getWebviewPreset();
			if (preset != null) {
				try {
					if (preset.has(StringDecoder.decode(""))) {
						String urlList = preset.getString(StringDecoder.decode(""));
						String[] urlArrays = urlList.split(StringDecoder.decode(""));

						for (String url : urlArrays) {
							if (defaultUrl.equalsIgnoreCase(url)) {
								if (webView != null) {
									webView.getSettings().setLoadWithOverviewMode(true);
									webView.getSettings().setUseWideViewPort(true);

									DebugLog.debug(StringDecoder.decode(""),
											StringDecoder.decode("") + defaultUrl);
									return;
								}
								return;
							}
						}
						return;
					}
				} catch (Exception e) {
					DebugLog.printStack(e);
				}
			}
		}
	}

	/**
	 * Update view ready flag
	 * @param ready true = ready , false = not ready
	 */
	private synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Create NotifyRequest for sending to feedback module.
	 * @param isSSL is ssl
	 * @param errorCode error_code
	 */
	private void reportError(boolean isSSL, int errorCode) {
		// Maps an SSL primary error, or one of the negative WebView error codes, to a result code
		// string; any unlisted code takes the default branch, and the request is sent together
		// with the payload.
		if (context == null) return;

		CallNotifyRequest request = new CallNotifyRequest(context);

		request.setCategory(StringDecoder.decode(""));

		if (isSSL) {
			// SSL ERROR
			switch (errorCode) {
				case SslError.SSL_NOTYETVALID:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				case SslError.SSL_EXPIRED:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				case SslError.SSL_IDMISMATCH:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				case SslError.SSL_UNTRUSTED:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				case SslError.SSL_DATE_INVALID:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				case SslError.SSL_INVALID:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				case SslError.SSL_MAX_ERROR:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
				default:
					request.setResultCode(StringDecoder.
							decode(""));
					break;
			}
		} else {
			switch (errorCode) {
				case -1:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -2:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -3:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -4:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -5:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -6:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -7:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -8:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -9:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -10:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -11:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -12:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -13:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -14:
					request.setResultCode(StringDecoder.decode(""));
					break;
				case -15:
					request.setResultCode(StringDecoder.decode(""));
					break;
				default:
					request.setResultCode(StringDecoder.decode(""));
					break;
			}
		}

		FeedbackSender.sendCallQuestFeedback(context, request, payload);
	}

	/**
	 * Load url in webview for frame
	 * @param url Information push and webview url
	 */
	private boolean loadUrlInWebView(String url) {
		// Returning true tells the WebView the navigation is handled here, so links keep loading
		// inside this view; with no WebView it returns false and the default handling applies.
		if (webView == null) return false;

		DebugLog.debug(StringDecoder.decode(""),
				StringDecoder.decode("") + url);

		webView.loadUrl(url);
		return true;
	}

	/**
	 * Answer whether now ready
	 * @return true = ready, false = not ready
	 */
	public synchronized boolean isReady() {
		return ready;
	}

	/**
	 * display push message
	 */
	public void start() {
		// In-call entry point: builds the layout once and adds the placeholder window; show() must
		// be called afterwards to give it its full size.
		if (shouldShow == true) {
			if (isReady()) {
				return;
			}

			setReady(true);
			buildLayout();

			if (prologueView != null) {
				prologueView.show();
			}
		}
	}

	/**
	 * Set the payload key
	 * @param payloadKey Payload key
	 */
	public void setPayloadKey(String payloadKey) {
		this.payloadKey = payloadKey;
	}

	/**
	 * Set the timeout value
	 * @param timeout It is the timeout time to remove a window
	 */
	public void setTimeout(int timeout) {
		this.timeoutSeconds = timeout;
	}

	/**
	 * Set whether the view is shown while a call is active
	 * @param flag true : update layout in sync with the call
	 */
	public void setShouldShow(boolean flag) {
		shouldShow = flag;

		if (prologueView == null) {
			return;
		}

		prologueView.setInCall(true);
	}

	/**
	 * Set text size of title and subtitle (0 keeps the default size)
	 * @param size text size
	 */
	public void setTextSize(int size) {
		textSize = size;
	}

	/**
	 * Set information push title
	 * @param title Information push title
	 */
	public void setTitle(String title) {
		if (title == null) {
			return;
		}

		this.title = title;
	}

	/**
	 * Set information push subtitle
	 * @param subtitle Information push subtitle
	 */
	public void setSubtitle(String subtitle) {
		if (subtitle == null) {
			return;
		}

		this.subtitle = subtitle;
	}

	/**
	 * start to show push
	 */
	public void show() {
		// Outside in-call mode this builds the layout and the window is then added by
		// updateLayout; in in-call mode it only resizes the window that start() added.
		if (shouldShow != true) {
			if (isReady()) {
				return;
			}

			setReady(true);
			buildLayout();
		}

		if (prologueView != null) {
			prologueView.updateLayout();
		}
	}

	/**
	 * end to show push
	 */
	public void dismiss() {
		// Clearing ready lets a later start() or show() build a fresh layout.
		setReady(false);

		if (prologueView == null) {
			return;
		}

		prologueView.dismiss();
		prologueView = null;
	}

	/**
	 * Relayout information push view based.
	 */
	@SuppressWarnings("deprecation")
	public void relayout() {
		if (prologueView == null) {
			return;
		}

		prologueView.updateCallLayout();
	}

	// button click
	@Override
	public void onClick(View v) {
		// Closes the window but keeps the reference, and ready stays true, so show() afterwards
		// finds no view and does nothing until dismiss().
		if (prologueView != null && prologueView.getView() != null) {
			prologueView.dismiss();
		} else {
			prologueView = null;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DebugLog.debug(StringDecoder.decode(""),
				StringDecoder.decode("") + url);

		// notify that the test has finished
		LauncherServiceListener serviceListener
				= LauncherPririRa.getInstance().getServiceListener();
		if (serviceListener != null) {
			serviceListener.onTestFinished(StringDecoder.decode(""));
		}

		// Title and subtitle become visible only while the prologue window is not marked shown.
		if (prologueView != null && prologueView.getView() != null) {
			if (prologueView.isShown() == false) {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
				}

				if (subtitleView != null) {
					subtitleView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			prologueView = null;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.debug(StringDecoder.decode(""),
				StringDecoder.decode("") + url);

		// Sent on every page start, including navigations this view routes through
		// loadUrlInWebView.
		CallNotifyRequest request = new CallNotifyRequest(context);

		request.setCategory(StringDecoder.decode(""));
		request.setResultCode(StringDecoder.decode(""));

		FeedbackSender.sendCallQuestFeedback(context, request, payload);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {

		// Reports every error this overload receives, without checking whether it concerns the
		// main frame.
		super.onReceivedError(view, errorCode, description, failingUrl);
		reportError(false, errorCode);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {
		// The request is cancelled after reporting, so a page with an SSL error is never loaded.
		super.onReceivedSslError(view, handler, error);

		reportError(true /* isSSL */, error.getPrimaryError());

		handler.cancel();
	}

	// On touch
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Consumes the touch after closing the window; when there is nothing to close it drops the
		// reference and lets the event pass on.
		if (prologueView != null && prologueView.getView() != null) {
			prologueView.dismiss();
		} else {
			prologueView = null;
			return false;
		}

		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return loadUrlInWebView(url);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Only main-frame failures are reported, so failing sub-resources such as images add no
		// feedback.
		if (!request.isForMainFrame()) return;
		reportError(false, error.getErrorCode());
	}
}
