/*
 * Loads the app's JSON configuration and copies it into static fields of AppConfig and Def.
 * LoadAppConfig calls getFileToJson, which picks a source from the content mode held in
 * SettingModel: an HTTP GET, an asset under contents/, or a local file URI built by ImageUtil.
 * File and asset streams are turned into text by inputStreamToString. LoadAppConfig then walks the
 * top-level sections and, for most absent sections or keys, writes a fixed default, so a later
 * load resets fields the new file leaves out. The static fields are shared global state, so any
 * code reading them sees the result of the last load.
 */
package com.bralavio.lemp.core.util.config;

import android.content.Context;
import android.graphics.Color;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.bralavio.lemp.core.util.res.ImageWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the class keeps no state of its own and writes its results into
 * AppConfig and Def.
 */
public class AppConfigReader {
	
	public static final String TAG = "AppConfigReader";
	
	/**
	 * Returns false on every path, even after a full load, and a null result from getFileToJson
	 * leaves every field untouched. Any exception is printed and stops the walk, for example a
	 * JSONException from a key of the wrong type or a NumberFormatException from a color string.
	 * Sections handled before it keep their new values and later ones keep their old ones.
	 */
	public static boolean LoadAppConfig(Context context, String configPath) {
		try {
			JSONObject obj = getFileToJson(context, configPath);

			if (obj != null) {
				// 자바스크립트 사용 여부
				if (obj.has("USE_JAVASCRIPT_INTERFACE")) {
					// Unlike most keys, this one and USE_SINGLE_WEBVIEW have no else branch, so
					// when absent the field keeps whatever value it had before this call.
					AppConfig.USE_JAVASCRIPT_INTERFACE = obj.getBoolean("USE_JAVASCRIPT_INTERFACE");
				}

				// 기타.
				if (obj.has("USE_SINGLE_WEBVIEW")) {
					AppConfig.USE_SINGLE_WEBVIEW = obj.getBoolean("USE_SINGLE_WEBVIEW");
				}

				// URL Setting
				if (obj.has("URL")) {
					JSONObject sub = obj.getJSONObject("URL");
					if (sub.has("LOGIN")) {
						AppConfig.START_PAGE = sub.getString("LOGIN");
					} else {
						AppConfig.START_PAGE = null;
						Logger.i(TAG, "URL : LOGIN not found!!");
					}

					if (sub.has("MAIN")) {
						AppConfig.HOME_PAGE_LIST = sub.getJSONArray("MAIN");
					} else {
						AppConfig.HOME_PAGE_LIST = null;
						Logger.i(TAG, "URL : MAIN not found!!");
					}
				} else {
					// Without a URL section both pages are cleared to null, the same value the
					// per-key fallbacks above use.
					AppConfig.HOME_PAGE_LIST = null;
					AppConfig.START_PAGE = null;
				}
				if( obj.has("PROGRESS")) {
					JSONObject sub = obj.getJSONObject("PROGRESS");
					if (sub.has("IMAGEPATH")) {
						AppConfig.PROGRESS_IMAGEPATH = sub.getString("IMAGEPATH");
					} else {
						AppConfig.PROGRESS_IMAGEPATH = "";
					}
				} else {
					AppConfig.PROGRESS_IMAGEPATH = "";
				}
				if (obj.has("TITLEBAR")) {
					JSONObject sub = obj.getJSONObject("TITLEBAR");
					if(sub.has("TEXTCOLOR")){
						try {
							// Colors are hex strings parsed as a long and then narrowed to int, so
							// 8-digit values above Integer.MAX_VALUE still fit: "FF000000" parses
							// to 4278190080 and becomes -16777216. A bad string is printed and
							// leaves TEXTCOLOR at its previous value, which the next step still
							// copies into Def.topTitleColor_02.
							AppConfig.TEXTCOLOR = (int) Long.parseLong(sub.getString("TEXTCOLOR"), 16);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Def.topTitleColor_02 = AppConfig.TEXTCOLOR;
					}
					else {
						// Without TEXTCOLOR only Def.topTitleColor_02 is set to white;
						// AppConfig.TEXTCOLOR itself is not touched.
						Def.topTitleColor_02 = Color.rgb(255, 255, 255);
						Logger.i(TAG, "TITLEBAR : TEXTCOLOR not found!!");
					}
					if (sub.has("VISIBLE")) {
						AppConfig.DEFAULT_TITLEBAR_VISIBLE = sub.getBoolean("VISIBLE");
					} else {
						// VISIBLE takes priority and DEFAULT_VISIBLE is read only as a fallback
						// when VISIBLE is missing; both missing gives false.
						AppConfig.DEFAULT_TITLEBAR_VISIBLE = false;
						Logger.i(TAG, "TITLEBAR : VISIBLE not found!!");
						if (sub.has("DEFAULT_VISIBLE")) {
							AppConfig.DEFAULT_TITLEBAR_VISIBLE = sub.getBoolean("DEFAULT_VISIBLE");
						} else {
							AppConfig.DEFAULT_TITLEBAR_VISIBLE = false;
							Logger.i(TAG, "TITLEBAR : DEFAULT_VISIBLE not found!!");
						}
					}
					if (sub.has("BACKGROUNDIMAGE")) {
						AppConfig.DEFAULT_TITLEBAR_IMAGE = sub.getString("BACKGROUNDIMAGE");
					} else {
						// Same fallback order as visibility: BACKGROUNDIMAGE, then DEFAULT_IMAGE,
						// then the empty string. The back button image below follows the same
						// pattern.
						AppConfig.DEFAULT_TITLEBAR_IMAGE = "";
						Logger.i(TAG, "TITLEBAR : BACKGROUNDIMAGE not found!!");
						if (sub.has("DEFAULT_IMAGE")) {
							AppConfig.DEFAULT_TITLEBAR_IMAGE = sub.getString("DEFAULT_IMAGE");
						} else {
							AppConfig.DEFAULT_TITLEBAR_IMAGE = "";
							Logger.i(TAG, "TITLEBAR : DEFAULT_IMAGE not found!!");
						}
					}

					if (sub.has("BACKBUTTONIMAGE")) {
						AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = sub.getString("BACKBUTTONIMAGE");
					} else {
						AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = "";
						Logger.i(TAG, "TITLEBAR : BACKBUTTONIMAGE not found!!");
						if (sub.has("DEFAULT_BACKBUTTONIMAGE")) {
							AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = sub.getString("DEFAULT_BACKBUTTONIMAGE");
						} else {
							AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = "";
							Logger.i(TAG, "TITLEBAR : DEFAULT_BACKBUTTONIMAGE not found!!");
						}
					}
					if (sub.has("HEIGHT")) {
						AppConfig.DEFAULT_TITLEBAR_HEIGHT = sub.getInt("HEIGHT");
					} else {
						// The defaults 44 for height and 22 for text size match what the
						// no-TITLEBAR branch writes, so both paths give the same values.
						AppConfig.DEFAULT_TITLEBAR_HEIGHT = 44;
						Logger.i(TAG, "TITLEBAR : HEIGHT not found!!");
					}
					if (sub.has("TEXTSIZE")) {
						AppConfig.DEFAULT_TITLEBAR_TEXTSIZE = sub.getInt("TEXTSIZE");
					} else {
						AppConfig.DEFAULT_TITLEBAR_TEXTSIZE = 22;
						Logger.i(TAG, "TITLEBAR : TEXTSIZE not found!!");
					}
					if (sub.has("USEBACKBUTTON")) {
						AppConfig.USE_DEFAULT_BACKBUTTON = sub.getBoolean("USEBACKBUTTON");
					} else {
						AppConfig.USE_DEFAULT_BACKBUTTON = false;
						Logger.i(TAG, "TITLEBAR : USEBACKBUTTON not found!!");
					}
					if (sub.has("AUTOHIDDEN")) {
						AppConfig.TITLEBAR_AUTO_HEDDEN = sub.getBoolean("AUTOHIDDEN");
					} else {
						AppConfig.TITLEBAR_AUTO_HEDDEN = false;
						Logger.i(TAG, "TITLEBAR : LANDSCAPEHIDDEN not found!!");
					}
					if (sub.has("FIXLAYER")) {
						// The whole FIXLAYER object is kept as a JSONObject reference for later
						// readers; nothing inside it is read here.
						AppConfig.titlebarsConfig = sub.getJSONObject("FIXLAYER");
					} else {
						AppConfig.titlebarsConfig = null;
					}
				} else {
					// Without a TITLEBAR section every title bar field is reset, but
					// AppConfig.TEXTCOLOR is again left as it was.
					Def.topTitleColor_02 = Color.rgb(255, 255, 255);
					AppConfig.DEFAULT_TITLEBAR_VISIBLE = false;
					AppConfig.DEFAULT_TITLEBAR_IMAGE = "";
					AppConfig.DEFAULT_TITLEBAR_BACKBUTTON_IMAGE = "";
					AppConfig.DEFAULT_TITLEBAR_HEIGHT = 44;
					AppConfig.DEFAULT_TITLEBAR_TEXTSIZE = 22;
					
					AppConfig.USE_DEFAULT_BACKBUTTON = false;
					AppConfig.TITLEBAR_AUTO_HEDDEN = false;
					AppConfig.titlebarsConfig = null;
				}
				if( obj.has("TOOLBAR")) {
					JSONObject sub = obj.getJSONObject("TOOLBAR");
					if (sub.has("VISIBLE")) {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = sub.getBoolean("VISIBLE");
					} else {
						// Same VISIBLE then DEFAULT_VISIBLE fallback as the title bar, ending at
						// false.
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = false;
						Logger.i(TAG, "BOTTOM_TOOLBAR : VISIBLE not found!!");
						if (sub.has("DEFAULT_VISIBLE")) {
							AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = sub.getBoolean("DEFAULT_VISIBLE");
						} else {
							AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = false;
							Logger.i(TAG, "BOTTOM_TOOLBAR : DEFAULT_VISIBLE not found!!");
						}
					}
					if (sub.has("BACKGROUNDIMAGE")) {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = sub.getString("BACKGROUNDIMAGE");
					} else {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = "";
						Logger.i(TAG, "TOOLBAR : BACKGROUNDIMAGE not found!!");
						if (sub.has("DEFAULT_IMAGE")) {
							AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = sub.getString("DEFAULT_IMAGE");
						} else {
							AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = "";
							Logger.i(TAG, "TOOLBAR : DEFAULT_IMAGE not found!!");
						}
					}
					if (sub.has("HEIGHT")) {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT = sub.getInt("HEIGHT");
					} else {
						AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT = 44;
						Logger.i(TAG, "TOOLBAR : HEIGHT not found!!");
					}

					if(sub.has("AUTOHIDDEN")){
						AppConfig.BOTTOM_TOOLBAR_AUTO_HEDDEN = sub.getBoolean("AUTOHIDDEN");
					}
					else{
						AppConfig.BOTTOM_TOOLBAR_AUTO_HEDDEN = false;
						Logger.i(TAG, "TOOLBAR : LANDSCAPEHIDDEN not found!!");
					}
				} else {
					AppConfig.DEFAULT_BOTTOM_TOOLBAR_VISIBLE = false;
					AppConfig.DEFAULT_BOTTOM_TOOLBAR_IMAGE = "";
					AppConfig.DEFAULT_BOTTOM_TOOLBAR_HEIGHT = 44;
					AppConfig.BOTTOM_TOOLBAR_AUTO_HEDDEN = false;
				}

				// SECURITY Setting
				if (obj.has("SECURITY")) {
					JSONObject sub = obj.getJSONObject("SECURITY");
					if (sub.has("ALLOWED_DOMAIN")) {
						// The JSONArray itself is stored; the field is null when either the key or
						// the SECURITY section is absent.
						AppConfig.ALLOWED_DOMAIN = sub.getJSONArray("ALLOWED_DOMAIN");
					} else {
						AppConfig.ALLOWED_DOMAIN = null;
					}
				} else {
					AppConfig.ALLOWED_DOMAIN = null;
				}

				// HISTORY Setting
				boolean historyMax = false;
				// historyMax records whether HISTORY.MAXCOUNT was present, and that value wins
				// over WEBVIEW.MAXIMUMCOUNT. The stack size resolves to MAXCOUNT if present, else
				// MAXIMUMCOUNT if present, else 100, with any value of zero or less turned into
				// 100. Example: MAXCOUNT 0 with MAXIMUMCOUNT 20 gives 100, because historyMax is
				// already true and MAXIMUMCOUNT is skipped.
				if (obj.has("HISTORY")) {
					// A HISTORY section without MAXCOUNT assigns nothing here; the WEBVIEW branch
					// or the no-WEBVIEW branch below then supplies the value.
					JSONObject sub = obj.getJSONObject("HISTORY");
					int nMax = 0;
					if (sub.has("MAXCOUNT")) {
						historyMax = true;
						nMax = sub.getInt("MAXCOUNT");
						if (nMax <= 0)
							AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
						else
							AppConfig.MAX_ACTIVITY_STACK_SIZE = nMax;
					}
				} else {
					AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
				}

				// WEBVIEW Setting
				if (obj.has("WEBVIEW")) {
					JSONObject sub = obj.getJSONObject("WEBVIEW");
					int nMax = 0;
					// Consulted only when HISTORY gave no MAXCOUNT; when historyMax is true
					// neither branch runs and the HISTORY value stands.
					if (sub.has("MAXIMUMCOUNT") && !historyMax) {
						nMax = sub.getInt("MAXIMUMCOUNT");
						if (nMax <= 0)
							AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
						else
							AppConfig.MAX_ACTIVITY_STACK_SIZE = nMax;
					} else if (!historyMax) {
						AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
					}

					// If WEBVIEW has no BACKGROUNDCOLOR object, WEBVIEW_BACKGROUNDCOLOR_NORMAL is
					// not assigned and keeps its previous value; only the no-WEBVIEW branch resets
					// it to white. A bad NORMAL string is printed by the inner catch and also
					// leaves the field unchanged.
					if (sub.has("BACKGROUNDCOLOR")) {
						JSONObject subSub = sub.getJSONObject("BACKGROUNDCOLOR");
						try {
							if (subSub.has("NORMAL")) {
								AppConfig.WEBVIEW_BACKGROUNDCOLOR_NORMAL = (int) Long.parseLong(subSub.getString("NORMAL"), 16);
							} else {
								AppConfig.WEBVIEW_BACKGROUNDCOLOR_NORMAL = Color.WHITE;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if(sub.has("DIALOGOUTSIDECOLOR")) {
						// This parse has no inner catch, so a malformed DIALOGOUTSIDECOLOR reaches
						// the outer catch and the SIDEVIEW and PUSH sections are skipped. The
						// default string parses to 2147483648, which narrows to -2147483648.
						AppConfig.WEBVIEW_DIALOGOUTSIDECOLOR = (int) Long.parseLong(sub.getString("DIALOGOUTSIDECOLOR"), 16);
					} else {
						AppConfig.WEBVIEW_DIALOGOUTSIDECOLOR = (int) Long.parseLong("80000000", 16);
					}
				} else {
					if (!historyMax)
						AppConfig.MAX_ACTIVITY_STACK_SIZE = 100;
					AppConfig.WEBVIEW_BACKGROUNDCOLOR_NORMAL = Color.WHITE;
					AppConfig.WEBVIEW_DIALOGOUTSIDECOLOR = (int) Long.parseLong("80000000", 16);
				}

				// SIDEVIEW Setting
				if (obj.has("SIDEVIEW")) {
					JSONObject sub = obj.getJSONObject("SIDEVIEW");
					// LEFT and RIGHT are read the same way; a missing side clears both its URL and
					// SIZE to empty strings. SIZE is kept as the raw string, not converted to a
					// number.
					if (sub.has("LEFT")) {
						JSONObject subSub = sub.getJSONObject("LEFT");
						if (subSub.has("URL")) {
							AppConfig.SLIDE_MENU_LEFT_URL = subSub.getString("URL");
						} else {
							AppConfig.SLIDE_MENU_LEFT_URL = "";
							Logger.i(TAG, "URL : SLIDE_MENU_LEFT_URL not found!!");
						}
						if (subSub.has("SIZE")) {
							AppConfig.SLIDE_MENU_LEFT_SIZE = subSub.getString("SIZE");
						} else {
							AppConfig.SLIDE_MENU_LEFT_SIZE = "";
							Logger.i(TAG, "URL : SLIDE_MENU_LEFT_SIZE not found!!");
						}
					} else {
						AppConfig.SLIDE_MENU_LEFT_URL = "";
						AppConfig.SLIDE_MENU_LEFT_SIZE = "";
					}

					if (sub.has("RIGHT")) {
						JSONObject subSub = sub.getJSONObject("RIGHT");
						if (subSub.has("URL")) {
							AppConfig.SLIDE_MENU_RIGHT_URL = subSub.getString("URL");
						} else {
							AppConfig.SLIDE_MENU_RIGHT_URL = "";
							Logger.i(TAG, "URL : SLIDE_MENU_RIGHT_URL not found!!");
						}
						if (subSub.has("SIZE")) {
							AppConfig.SLIDE_MENU_RIGHT_SIZE = subSub.getString("SIZE");
						} else {
							AppConfig.SLIDE_MENU_RIGHT_SIZE = "";
							Logger.i(TAG, "URL : SLIDE_MENU_RIGHT_SIZE not found!!");
						}
					} else {
						AppConfig.SLIDE_MENU_RIGHT_URL = "";
						AppConfig.SLIDE_MENU_RIGHT_SIZE = "";
					}

					if (sub.has("MODE")) {
						AppConfig.SLIDE_MENU_MODE = sub.getString("MODE");
					} else {
						AppConfig.SLIDE_MENU_MODE = "";
						Logger.i(TAG, "URL : SLIDE_MENU_MODE not found!!");
					}

					if (sub.has("BACKGROUNDVISIBLE")) {
						AppConfig.SLIDE_MENU_BACKGROUND_VISIBLE = sub.getBoolean("BACKGROUNDVISIBLE");
					} else {
						AppConfig.SLIDE_MENU_BACKGROUND_VISIBLE = false;
						Logger.i(TAG, "URL : SLIDE_MENU_MODE not found!!");
					}

					if (sub.has("BACKGROUNDCOLOR")) {
						// Parsed like the other hex colors and again without an inner catch, so a
						// bad value aborts the PUSH section that follows.
						AppConfig.SLIDE_MENU_BACKGROUND_COLOR = (int) Long.parseLong(sub.getString("BACKGROUNDCOLOR"), 16);
					} else {
						AppConfig.SLIDE_MENU_BACKGROUND_COLOR = Color.TRANSPARENT;
						Logger.i(TAG, "URL : SLIDE_MENU_BACKGROUNDCOLOR not found!!");
					}
				} else {
					AppConfig.SLIDE_MENU_LEFT_SIZE = "";
					AppConfig.SLIDE_MENU_LEFT_URL = "";
					AppConfig.SLIDE_MENU_RIGHT_SIZE = "";
					AppConfig.SLIDE_MENU_RIGHT_URL = "";
					AppConfig.SLIDE_MENU_MODE = "";
					AppConfig.SLIDE_MENU_BACKGROUND_VISIBLE = false;
					AppConfig.SLIDE_MENU_BACKGROUND_COLOR = Color.TRANSPARENT;
				}

				// PUSH Setting
				if (obj.has("PUSH")) {
					// Missing PUSH keys become empty strings rather than null, and a missing
					// section clears both.
					JSONObject sub = obj.getJSONObject("PUSH");
					if (sub.has("URL")) {
						AppConfig.PUSH_URL = sub.getString("URL");
					} else {
						AppConfig.PUSH_URL = "";
						Logger.i(TAG, "PUSH : PUSH_URL not found!!");
					}

					if (sub.has("PRODUCTID")) {
						AppConfig.PUSH_PRODUCT_ID = sub.getString("PRODUCTID");
					} else {
						AppConfig.PUSH_PRODUCT_ID = "";
						Logger.i(TAG, "PUSH : PRODUCTID not found!!");
					}
				} else {
					AppConfig.PUSH_URL = "";
					AppConfig.PUSH_PRODUCT_ID = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * The content mode string from SettingModel is parsed as an int: 3 fetches over HTTP, 2 opens
	 * an asset under contents/, 1 and 4 open a local file whose URI comes from ImageUtil.getUri
	 * (given Def.CONTENTS_MODE and 4 respectively), and any other mode returns null. Every
	 * exception inside, including a non-numeric mode, is caught and logged, so failures come back
	 * as null rather than as the declared exceptions.
	 */
	public static JSONObject getFileToJson(Context context, String configPath) throws JSONException, IOException {
		FileInputStream fis = null;
		InputStream is = null;

		JSONObject json_data = null;
		try {
			switch (Integer.parseInt(SettingModel.getModel(context).getContentsMode())) {
			case 3: {
				final HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "utf-8");
				
				// Three-second limits apply both to connecting and to waiting for data; a read
				// timeout raises SocketTimeoutException, which is logged below and gives null.
				HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
				
				// HttpClient
				final HttpClient client = new DefaultHttpClient(httpParams);

				HttpGet get = new HttpGet(ImageWrapper.getUri(configPath));
				Logger.i("AppConfigReader", "JSONUTIL: " + get + " , " + ImageWrapper.getUri(configPath));
				
				HttpResponse response = client.execute(get);
				final int nCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 gives null without reading the body. On 200 the body
				// is decoded as UTF-8 and parsed, and a malformed body falls into the generic
				// catch and also yields null.
				if (nCode == HttpStatus.SC_OK) {
					final String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					return new JSONObject(result);
				}
				return null;
			}
			// Asset mode keeps its stream in is and the file modes in fis, so the finally block
			// can close whichever was opened; inputStreamToString leaves closing to this method.
			case 2:
				is = context.getAssets().open("contents/" + configPath);

				json_data = new JSONObject(inputStreamToString(is));
				break;

			case 1:
			final URI uri = URI.create( ImageUtil.getUri(Def.CONTENTS_MODE, configPath));
				fis = new FileInputStream(new File(uri));
				json_data = new JSONObject(inputStreamToString(fis));
				break;
			case 4: {
				final URI uriProgress = URI.create( ImageUtil.getUri(4, configPath));
				fis = new FileInputStream(new File(uriProgress));
				json_data = new JSONObject(inputStreamToString(fis));
				break;
			}
			default:
				return null;
			}
		} catch (FileNotFoundException e) {
			// A missing file is logged with the ImageWrapper URI and json_data stays null.
			Logger.i("AppConfigReader", "FileNotFoundException : " + ImageWrapper.getUri(configPath));
		} catch (SocketTimeoutException e) {
			Logger.i("AppConfigReader", "Can't Connect : " + ImageWrapper.getUri(configPath));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing runs after every path, including the early returns in the HTTP and default
			// cases; a close failure is only printed and does not change the result.
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json_data;
	}

	/**
	 * Reads the whole stream in 4096-byte chunks and decodes the bytes once, as UTF-8 like the web
	 * mode, so a multi-byte character split across chunks stays whole. The stream is not closed
	 * here; the caller owns it.
	 */
	public static String inputStreamToString(InputStream fis) {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int readSize;
		byte temp[] = new byte[4096];

		try {
			while (true) {
				readSize = fis.read(temp);
				if (readSize == -1)
					break;

				// The chunk is decoded with the platform default charset only for this check. A
				// read that returns exactly one byte that is a newline, tab or carriage return is
				// dropped, while the same characters inside a longer chunk are kept, so what gets
				// removed depends on how the stream splits its reads.
				String line = new String(temp, 0, readSize);
				if (line.equals("\n") || line.equals("\t") || line.equals("\r")) {
					continue;
				}
				sb.write(temp, 0, readSize);
			}
		} catch (IOException e) {
			// On an IOException the bytes gathered so far are still decoded and returned, so a
			// truncated text can reach the JSON parser.
			e.printStackTrace();
		}

		return new String(sb.toByteArray(), StandardCharsets.UTF_8);
	}
}
