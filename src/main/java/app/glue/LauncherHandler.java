/*
 * Handler that runs launcher steps on a given Looper according to the message code. Code 1000
 * registers a push token. Code 2000 handles a new push token by saving it to temporary data and
 * then sending either a registration or an acknowledgement request. Codes 3000 and 4000 start a
 * new launcher core. Every message first needs the preparation's context; without it the message
 * is dropped, and with it the shared LauncherLocalData singleton is initialised before the switch
 * reads it.
 */
package app.glue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherPririRaCore;
import com.pririra.launcher.LauncherPririRaPreparation;
import com.pririra.launcher.LauncherServiceType;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.launcher.data.LauncherTemporaryData;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

// 특정 이벤트를 처리하는 Handler 입니다.
public class LauncherHandler extends Handler {

	public final LauncherPririRaPreparation preparation;

	public LauncherHandler(LauncherPririRaPreparation preparation, Looper looper){
		super(looper);
		this.preparation = preparation;
	}

	// 메시지 종류에 따라 PNS 토큰 등록과 코어 실행을 처리합니다.
	@Override
	public void handleMessage(Message msg) {
		if(LauncherPririRaPreparation.getContext(this.preparation) == null)
			return;

		LauncherLocalData localData = LauncherLocalData.getInstance();
		localData.init(LauncherPririRaPreparation.getContext(this.preparation));

		switch(msg.what){
			case 1000:
				// msg.obj must be a String token here, and a blank token is ignored.
				String PNSToken = (String) msg.obj;
				if(StringUtils.isBlank(PNSToken))
					break;
				
				DebugLog. debug(StringDecoder.decode(""), StringDecoder.decode(""));
				
				LauncherPririRaPreparation.registerToken(this.preparation, localData.getLauncherID(), PNSToken);
				break;
			
			case 2000:
				String newPNSToken = (String) msg.obj;
				// Registration is marked false at the start, and only the acknowledgement path at
				// the end sets it true again.
				LauncherPririRa.getInstance().setLauncherRegistration(false);
				DebugLog. clearLogBuffer();
				DebugLog. appendLog(StringDecoder.decode("") + LauncherServiceType.REGISTRATION + StringDecoder.decode(""));
			
				String currentPNSToken = localData.getPNSToken();
				
				DebugLog. info(StringDecoder.decode(""), StringDecoder.decode("") + currentPNSToken + StringDecoder.decode("") + newPNSToken);
				
				LauncherTemporaryData temporaryData = LauncherTemporaryData.getInstance();
				temporaryData.init(LauncherPririRaPreparation.getContext(this.preparation));
				// The launcher ID comes from temporary data first and falls back to the
				// preparation; if both are blank, the message ends with nothing saved or sent.
				String TempLauncherID = temporaryData.getTempLauncherID();
				if(StringUtils.isBlank(TempLauncherID)){
					TempLauncherID = LauncherPririRaPreparation.getLauncherID(this.preparation);
					if(StringUtils.isBlank(TempLauncherID))
						return;
				}
				
				temporaryData.setTempLauncherID(TempLauncherID);
				temporaryData.setTempPNSToken(newPNSToken);
				temporaryData.saveData();
				LauncherNetworkInterface networkInterface = LauncherNetworkInterface.getInstance();

				// If the stored token is blank or differs ignoring case, a registration request is
				// sent and the new token is not yet written to local data. Only a matching token
				// is saved and acknowledged; for example, stored "abc" and new "ABC" take the
				// acknowledgement path.
				if(StringUtils.isBlank(currentPNSToken) || !currentPNSToken.equalsIgnoreCase(newPNSToken)){
					networkInterface.init2(LauncherPririRaPreparation.getContext(this.preparation), LauncherServiceType.REGISTRATION);
					networkInterface.run();
					return;
				}
				
				localData.setPNSToken(newPNSToken);
				localData.saveData();
				networkInterface.init2(LauncherPririRaPreparation.getContext(this.preparation), LauncherServiceType.ACK);
				networkInterface.run();
				LauncherPririRa.getInstance().setLauncherRegistration(true);
				break;
			
			case 3000:
			case 4000:
				// A new core object is built for each 3000 or 4000 message.
				LauncherPririRaCore launcherPririRaCore = new LauncherPririRaCore(LauncherPririRaPreparation.getContext(this.preparation));
				launcherPririRaCore.start();
				break;

			default:

		}//switch
	}
	
}
