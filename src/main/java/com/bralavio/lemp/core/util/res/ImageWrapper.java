package com.bralavio.lemp.core.util.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bralavio.lemp.core.manager.LPCManager;

import java.io.IOException;

/**
 * 이미지를 다루는 유틸리티 클래스(ImageUtil)를 초기화하고 이미지 파일을 다루는 함수를 제공함.
 * 
 *
 */
public class ImageWrapper {

	/**
	 * 지정된 Root 경로에서 이미지를 가져옴.(Context 객체를 추가로 입력)
	 * 
	 * @param resourceString
	 * @param ctx
	 * @return
	 */
	public static Drawable getDrawable(final String resourceString, final Context ctx) throws IOException{

		// The stored contents mode must parse as an int, or NumberFormatException is thrown.
		return ImageUtil.getDrawable(Integer.parseInt(LPCManager.getInstance().getSetting().getContentsMode()), resourceString, ctx);
	}
	
	
	/**
	 * 애셋에서 이미지를 가져옴.
	 * 
	 * @param resourceString
	 * @param ctx
	 * @return
	 * @throws IOException
	 */
	public static Drawable getDrawableAsset(final String resourceString, final Context ctx) throws IOException {
		return ImageUtil.getDrawableAsset(resourceString, ctx); 
	}
	
	/**
	 * 로딩할 이미지 파일의 URL 정보를 반환하여 준다.
	 * 
	 * @param resourceString
	 * @return
	 */
	public static String getUri(final String resourceString) { 
		
		if (resourceString.startsWith("http://") || resourceString.startsWith("https://")){
			return resourceString;
		}
		else{
			return ImageUtil.getUri(Integer.parseInt(LPCManager.getInstance().getSetting().getContentsMode()), resourceString);
		}
	}

	
	/**
	 * Image Loading Mode를 설정
	 * 
	 * 
	 * @param mode
	 */
	public static void setMode(int mode) {

		LPCManager lpcManager = LPCManager.getInstance();
		if(mode == ImageUtil.MODE_HTTP){
			String url = lpcManager.getSetting().getContentsURL();			
			// A trailing slash is ensured because ImageUtil concatenates CONTENT_ROOT straight
			// after these prefixes.
			if(!url.endsWith("/")){
				url = url +"/";
			}
			
			ImageUtil.setResourceUrl(url);
		}else if(mode == ImageUtil.MODE_EXTERNAL){
			String external = lpcManager.getSetting().getContentsExternalRoot();
			
			if(!external.endsWith("/")){
				external = external +"/";
			}
			ImageUtil.setExternalResourceUrl(external);
		}
		// The mode is persisted for every value, including ones ImageUtil treats as the default.
		lpcManager.getSetting().setContentsMode(String.valueOf(mode));
	}
	
	

} // End of Class
