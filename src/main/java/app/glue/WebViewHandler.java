/*
 * Handler that turns message codes into calls on the static WVClient, passing msg.obj cast to a
 * PayloadHolder where the call takes one. Most codes clear the reload flag before acting, while
 * 1003 sets it and then starts the web view service. Codes 1004 and 1005 only toggle the suspended
 * state, and 1006 and 1007 leave the reload flag as it is.
 */
package app.glue;

import android.os.Handler;
import android.os.Message;

import com.pririra.service.visualars.webview.PayloadHolder;
import com.pririra.service.visualars.webview.WVClient;
import com.pririra.util.DebugLog;

public class WebViewHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// The cast runs for every message, so msg.obj must be a PayloadHolder or null, even for
		// codes that ignore it.
		PayloadHolder holder = (PayloadHolder)msg.obj;
		switch(msg.what){

		// 웹뷰를 시작합니다.
		// 1000: startWebViewService
		case 1000:
		// Code 5 is handled exactly like 1000.
		case 5:
			WVClient.setReloadFlag(false);
			WVClient.startWebViewService(holder);
			break;
		
		// 웹뷰를 초기화합니다.
		// 1: initWebView	
		case 1:
			WVClient.setReloadFlag(false);
			WVClient.initWebView();
			break;
		
		// 키패드 자판을 생성합니다.
		// 2: showKeypadView
		case 2:
			WVClient.setReloadFlag(false);
			WVClient.showKeypadView(holder);
			break;
			
		// 키패드 자판을 제거합니다.
		// 3: removeKeypadView
		case 3:
			WVClient.setReloadFlag(false);
			WVClient.removeKeypadView();
			break;
		
		// 키패드 자판을 다시 생성합니다.
		// 4: refreshKeypadView
		case 4:
			WVClient.setReloadFlag(false);
		    WVClient.refreshKeypadView(holder);
		     break;
		
		// 키패드를 새로 생성합니다.
		// 6: createKeypadView
		case 6:
			WVClient.setReloadFlag(false);
		    WVClient.createKeypadView();
		    break;
			        
		// Updates the shown keypad's layout in place. If the keypad is not shown, or the window
		// manager, view or layout params is missing, it refreshes the keypad instead and returns.
		case 1002:
			if(!WVClient.isKeypadShown() 
					|| WVClient.getWindowManager() == null || WVClient.getKeypadView() == null
					|| WVClient.getKeypadLayoutParams() == null){
				WVClient.setReloadFlag(false);
				WVClient.refreshKeypadView(holder);
				return;
			}
	        WVClient.getKeypadView().updateLayout();
	        WVClient.getWindowManager().updateViewLayout(WVClient.getKeypadView(), WVClient.getKeypadLayoutParams());
	        WVClient.setReloadFlag(false);
	        break;
	        
		case 1003:
			WVClient.setReloadFlag(true);
			WVClient.startWebViewService(holder);
			break;
			
		case 1004:
			WVClient.setSuspended(true);
			break;
			
		case 1005:
			WVClient.setSuspended(false);
			break;
        
        // 사용 연기
        case 1006:
        	DebugLog. debug(StringDecoder.decode(""), StringDecoder.decode(""));
        	WVClient.postponeService(holder);
        	break;
        
        case 1007:
        	WVClient.processPayload(holder);
        	break;

		// Unknown codes are ignored.
		default:
		}
	}
	
}
