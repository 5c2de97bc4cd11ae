/*
 * Loads images as Drawables from one of four sources: app-private files, bundled assets, an
 * HTTP(S) server or external storage. A mode constant picks the source, and the same rules build
 * matching URI strings. Both getDrawable and getUri return an absolute http(s) string unchanged.
 * For any other string they join a mode-specific root, CONTENT_ROOT and the relative resource
 * path. The roots are mutable public statics that the setters replace, so a setter must run before
 * the loads that should use it. Every loaded bitmap is given screenDensity as its target density.
 */
package com.bralavio.lemp.core.util.res;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 이미지 파일을 다루는 유틸리티 클래스
 * 
 *
 */
public class ImageUtil {

	/**
	 * Mode values read by getDrawable and getUri; any other value falls back to the app-private
	 * content root.
	 */
	public static final int	MODE_LOCAL 	 	= 1,
							MODE_ASSETS		= 2,
							MODE_HTTP 		= 3,
							MODE_EXTERNAL 	= 4;
	
	public static String ASSET_ROOT = "file:///android_asset/",
						RESOURCE_URL = "http://127.0.0.1:8080/Repository/"; //Http url
	/**
	 * ROOT_EXTERNAL_PATH is computed once, when the class initializes, from the external storage
	 * directory.
	 */
	public static String ROOT_PATH = "/data/data/com.bralavio.lemp/",
						ROOT_EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
						
	/**
	 * Joined to ROOT_EXTERNAL_PATH and CONTENT_ROOT with no separator, so it must end in '/':
	 * "LEMP/" gives ".../LEMP/contents/".
	 */
	public static String EXTERNAL_RESOURCE_URL = "LEMP/"; 					//External Resource url		

	/**
	 * Target density applied to every BitmapDrawable this class creates.
	 */
	public static int screenDensity = 240;
	public static String CONTENT_ROOT = "contents";
	
	
	/**
	 * Opens url, decodes the response body into a BitmapDrawable at screenDensity and closes the
	 * stream. An IOException propagates to the caller, while any other exception is printed and
	 * null is returned. A URL whose connection is not HTTP fails the cast and likewise returns
	 * null.
	 */
	public static Drawable LoadImageFromWebOperations(String url) throws MalformedURLException, IOException
	{
		Logger.i("resource URL", "resource URL : " + url);
		Drawable d = null;
		InputStream is = null;
		try {
			
			URL myFileUrl = new URL(url);
			URLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// The verifier delegates every host name to the default verifier.
			if (conn instanceof HttpsURLConnection) {
				HostnameVerifier mHostnameVerifier = new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						if (hostname.contains("https")) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
						else {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					}
				};
				((HttpsURLConnection) conn)
						.setHostnameVerifier(mHostnameVerifier);
			}

			conn.connect();
			
			// The stream is assigned inline so the finally block can close it once decoding is
			// done.
			d = new BitmapDrawable(is = conn.getInputStream());
			((BitmapDrawable)d).setTargetDensity(screenDensity);
			
		} catch (IOException e) {
			throw e;
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Close스트림을 Finally에서 처리
			if (is != null)
			{
				is.close();
			}
		}
		
		return d;
	}
	
	/**
	 * 지정된 Root 경로에서 이미지 파일을 로딩하여 준다. 
	 * 
	 * @param contentMode
	 * @param resourceString
	 * @param ctx
	 * @return
	 */
	public static Drawable getDrawable(int contentMode, final String resourceString, final Context ctx) throws IOException{
		
		Drawable imageView = null;
		
		// Absolute http/https strings ignore contentMode entirely.
		if (resourceString.startsWith("http://") || resourceString.startsWith("https://")){
			imageView = LoadImageFromWebOperations(resourceString);
		} else {
		
			switch (contentMode) {
				case MODE_LOCAL:
					// For example, "img/a.png" becomes
					// "/data/data/com.bralavio.lemp/contents/img/a.png".
					imageView = getDrawableFile(ROOT_PATH + CONTENT_ROOT + "/" + resourceString);
					break;
				case MODE_ASSETS:
					// Asset paths are relative to the asset root, so ASSET_ROOT is not prefixed
					// here.
					imageView = getDrawableAsset(CONTENT_ROOT + "/" + resourceString, ctx);
					break;
				case MODE_HTTP:
					imageView = LoadImageFromWebOperations(RESOURCE_URL + CONTENT_ROOT + "/" + resourceString);
					break;
				case MODE_EXTERNAL:
					imageView = getDrawableFile(ROOT_EXTERNAL_PATH+ EXTERNAL_RESOURCE_URL + CONTENT_ROOT + "/" + resourceString);
					break;
				default: // Default Value
					imageView = getDrawableFile(ROOT_PATH + CONTENT_ROOT + "/" + resourceString);
					break;
			}			
		}

		return imageView;
	}
	
	/**
	 * 애셋에서 이미지 파일을 로딩하여 준다. 
	 * 
	 * @param resourceString
	 * @param ctx
	 * @return
	 * @throws IOException
	 */
	public static Drawable getDrawableAsset(final String resourceString, final Context ctx) throws IOException {
		
	     // open throws IOException if no asset exists at this relative path.
	     InputStream dis = ctx.getAssets().open(resourceString);
	     BitmapDrawable drawable = new BitmapDrawable(ctx.getResources(), dis);
	     drawable.setTargetDensity(screenDensity);
	     return drawable;
	}
	
	public static Drawable getDrawableFile(final String resourceString) throws FileNotFoundException {
			
	     // Throws FileNotFoundException when the file is absent; no other check is made.
	     FileInputStream dis = new FileInputStream(new File(resourceString));
	     BitmapDrawable drawable = new BitmapDrawable(dis);
	     drawable.setTargetDensity(screenDensity);
	     return drawable;
	}
	
	
	/**
	 * 로딩할 이미지 파일의 URL 정보를 반환하여 준다.<br>
	 * 모드 : 로컬(1), 애셋(2), HTTP(3), 외부(4)
	 * 
	 * @param contentMode
	 * @param resourceString
	 * @return
	 */
	public static String getUri(int contentMode, final String resourceString) { 

		String path = resourceString;
		if (resourceString.startsWith("http://") || resourceString.startsWith("https://")){
			return resourceString;
		}
		
		switch (contentMode) {
			case MODE_LOCAL:
				Logger.i("ImageUtil", "file:///" + ROOT_PATH + CONTENT_ROOT + "/" + path);
				return "file://" + ROOT_PATH + CONTENT_ROOT + "/" + path;
				 
			case MODE_ASSETS:
				Logger.i("ImageUtil", "file:///android_asset/" + CONTENT_ROOT + "/" + path);
				return "file:///android_asset/" + CONTENT_ROOT + "/" + path; 
				
			case MODE_HTTP:
				Logger.i("ImageUtil", RESOURCE_URL + CONTENT_ROOT + "/" + path);
				return RESOURCE_URL + CONTENT_ROOT + "/" + path; 
				
			case MODE_EXTERNAL:
				Logger.i("ImageUtil", ROOT_EXTERNAL_PATH + EXTERNAL_RESOURCE_URL + CONTENT_ROOT + "/" + path);
				// External content resolves under ROOT_EXTERNAL_PATH + EXTERNAL_RESOURCE_URL +
				// "contents/".
				return "file://" + ROOT_EXTERNAL_PATH + EXTERNAL_RESOURCE_URL + CONTENT_ROOT + "/" + path; 
				
			default:
				Logger.i("ImageUtil", "file:///" + ROOT_PATH + CONTENT_ROOT + "/" + path);
				// Unknown modes use the app-private root, matching getDrawable's default branch.
				return "file:///" + ROOT_PATH + CONTENT_ROOT + "/" + path; 
				
		}
	}
	
	/**
	 * 외부에 저장된 리소스 로딩 경로를 설정
	 * 
	 * 
	 * @param url
	 */
	public static void setExternalResourceUrl(String url) {
		// Stored as given with no slash added; later getDrawable and getUri calls in external mode
		// use it.
		EXTERNAL_RESOURCE_URL = url;
	}
	
	/**
	 * 리소스 로딩 경로를 설정
	 * 
	 * 
	 * @param url
	 */
	public static void setResourceUrl(String url) {
		// Stored as given; the HTTP mode concatenates it directly with "contents/", so it needs a
		// trailing '/'.
		ImageUtil.RESOURCE_URL = url;
	}
	

	
}
