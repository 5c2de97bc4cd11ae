/*
 * Runs as a foreground service with a hidden notification that has empty text. On O and later,
 * onStartCommand builds that notification, shows a CallQuestEmptyView through a shared holder, and
 * starts the network interface in service mode with a stop listener. On VANILLA_ICE_CREAM and
 * later, the builder goes to the empty view together with a notification provider. Below that, the
 * service calls startForeground itself. stopEmptyViewOf lets other code hide and clear the shared
 * view.
 */
package com.pririra.service.callquest.infopush;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.pririra.launcher.LauncherServiceType;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.service.callquest.emptyview.CallQuestEmptyView;
import com.pririra.service.callquest.emptyview.CallQuestEmptyViewHolder;
import com.pririra.service.visualars.emptyview.NotificationProvider;
import com.pririra.util.DebugLog;
import com.pririra.util.ResourceUtil;

import app.glue.IPPNotificationProvider;
import app.glue.IppServiceStopListener;
import app.glue.StringDecoder;

public class IPPService extends Service {
	
	public static final String CHANNEL_ID =StringDecoder.decode("");
	 
	/**
	 * This service's own reference. Create and hide decisions check the holder's instance instead.
	 */
	private CallQuestEmptyView emptyView = null;

	/**
	 * Hides whatever view the holder has, which may not be this service's own, then clears both
	 * references. It does nothing when the holder is empty.
	 */
	private void stopEmptyView() {
		
		CallQuestEmptyView vi = CallQuestEmptyViewHolder.getInstance();
		
		if (vi != null) {
			
			vi.hide();
			
			CallQuestEmptyViewHolder.setInstance(null);
			
			emptyView = null;
			
		}
		
	}
	
	private void showEmptyView(Context c) {
		
		// Creating only when the holder is empty makes repeated onStartCommand calls reuse the
		// view already shown.
		if (CallQuestEmptyViewHolder.getInstance() == null) {

			emptyView = new CallQuestEmptyView(c);
			
			CallQuestEmptyViewHolder.setInstance(emptyView);
			
			emptyView.show();

		}
		
	}
	
	private void showEmptyViewWithNotification(Context c, Notification.Builder builder) {
		
		if (CallQuestEmptyViewHolder.getInstance() == null) {
			
			emptyView = new CallQuestEmptyView(c);
			
			// The callback and builder are attached before show, so the view has them from the
			// moment it is visible.
			emptyView.setCallbackAndBuilder(screenReceiver, builder);

			CallQuestEmptyViewHolder.setInstance(emptyView);
			
			emptyView.show();

		}
		
	}
	
	/**
	 * Both are built when the service object is constructed, each wrapping this instance.
	 */
	private final ServiceStopListener listener = new IppServiceStopListener(this);
    
	private final NotificationProvider screenReceiver = new IPPNotificationProvider(this);

	public static void stopEmptyViewOf(IPPService ref) {
		
		ref.stopEmptyView();
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		
	  return null;
	}
	
	@Override
	public void onDestroy() {
	  DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

	  super.onDestroy();  
	}

	@Override
	public void onRebind(Intent intent) {
		
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		
	  super.onRebind(intent);
	  
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

        // Below O the method only logs, because Notification.Builder with a channel id needs O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder builder = new Notification.Builder(this, StringDecoder.decode(""));
            
            builder.setVisibility(Notification.VISIBILITY_SECRET);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            	
            	builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            	
            }
            
            builder.setSubText("");
            
            builder.setContentText("");
            
            builder.setStyle(new Notification.BigTextStyle().bigText(""));
                
            builder.setSmallIcon(ResourceUtil.getResourceId(this, StringDecoder.decode("") , StringDecoder.decode("")));
            
            builder.setAutoCancel(true);
            
            // On VANILLA_ICE_CREAM and later, this method does not call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                showEmptyViewWithNotification(this, builder);
            	
            } else {

                showEmptyView(this);
            	
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                  
                    // UPSIDE_DOWN_CAKE and later pass the special-use foreground service type.
                    startForeground(5000, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                     
                } else {
                    
                    startForeground(5000, builder.build());
                    
                }
                
            }

        	// The singleton is initialized with the application context on every start command,
        	// then runs with the stop listener attached.
        	LauncherNetworkInterface manager = LauncherNetworkInterface.getInstance();

        	manager.init2(this.getApplicationContext(), LauncherServiceType.SERVICE);
        	
        	manager.setInfoPushService(listener);

        	manager.run();

        }
         
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until it is started again.
		return Service.START_NOT_STICKY;
		
	}
	
	@Override
	public void onTaskRemoved(Intent intent) {
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		super.onTaskRemoved(intent);
		
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		
		return super.onUnbind(intent);
		
	}
	
}
