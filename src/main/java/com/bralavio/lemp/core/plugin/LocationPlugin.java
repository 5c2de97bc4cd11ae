/*
 * Gets the device position for a web request. After checking fine and coarse location permission,
 * it registers for GPS updates and falls back to the network provider, then polls once a second
 * until the listener reports a fix or the wait runs out. If no live fix arrived, it looks at last
 * known positions, reverse-geocodes the coordinates, and sends result, latitude, longitude and
 * address to the listener under the request's callback name. The listener writes the shared fields
 * on the main thread while executeWithParam polls them from the worker thread. When a permission
 * is missing, the request is kept and onActivityResult replays it once access is granted.
 */
package com.bralavio.lemp.core.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location Plugin - 위치 정보를 가져온다.
 */
public class LocationPlugin extends LPCPlugin {
	/**
	 * Permission 플러그인 request code
	 */
	private static final int PERMISSIONS_REQUEST_LOCATION_PERMISSON = 2801;

	/**
	 * The log tag comes from the instance's toString, so it differs for each plugin instance.
	 */
	private final String TAG = this.toString();

	/**
	 * Set by the listener or by the network last-known fallback; it becomes the "result" flag.
	 */
	private boolean isGetLocation = false;
	/**
	 * Ends the polling loop in getLocation when the listener fires. It is never reset, so a later
	 * poll on the same instance returns at once.
	 */
	private boolean isComplete = false;
	/**
	 * Both coordinates stay 0.0 until a position is found, so a failed lookup reports 0.0, 0.0.
	 */
	private double myLat;
	private double myLng;
	private String address = "";
	private String callback = "";
	/**
	 * Kept so a request that had to wait for permission can be replayed from onActivityResult.
	 */
	private JSONObject reqObj;
	private JSONObject errorParam;
	private PermissionUtil mPermissionUtil = null;
	private LocationManager myLocationManager = null;
	/**
	 * Registered on the main looper, so its callbacks run there and set the flags that the worker
	 * thread polls.
	 */
	private LocationListener myLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			Logger.i(TAG, "Lat:"+location.getLatitude()+"  Lng:"+location.getLongitude());
			// Both flags are set together, so the first fix from either provider ends the wait.
			isComplete = true;
			isGetLocation = true;
			myLat = location.getLatitude();
			myLng = location.getLongitude();
		}
	};

	/**
	 * 좌표값(위도, 경도)을 주소로 변환
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static String getAddress(Context context, double lat, double lng) {
		// Returns empty when no geocoder backend exists, and "No Location" when the lookup finds
		// nothing or throws IOException. Only the first address line of a single result is used.
		String nowAddress = "";

		if (!Geocoder.isPresent()) {
			return nowAddress;
		}
		// Korean locale, so the address text is Korean whatever the device language.
		Geocoder geocoder = new Geocoder(context, Locale.KOREAN);
		List<Address> address;
		try {
			address = geocoder.getFromLocation(lat, lng, 1);
			if (address.size() > 0) {
				// 현재 위치의 주소
				nowAddress = address.get(0).getAddressLine(0);
			} else {
				nowAddress = "No Location";
			}

		} catch (IOException e) {
			e.printStackTrace();
			nowAddress = "No Location";
		}
		return nowAddress;
	}

	/**
	 * progress 처리
	 * @param dest
	 * @throws JSONException
	 */
	private void progress(final String dest) throws JSONException {
		// Posted to the main thread because executeWithParam runs on the AsyncTask worker and
		// dialogs must be touched on the UI thread; any other dest string does nothing.
		handler.post(new Runnable() {
			public void run() {
				if(dest.equals("SHOW_PROGRESS")){// progress 표시
					if (getProgressDialog() != null) {
						getProgressDialog().setTitle("");
						getProgressDialog().setMessage("잠시만 기다려주세요");
						getProgressDialog().show();
					}
				}else if(dest.equals("DISMISS_PROGRESS")){
					if (getProgressDialog() != null) {						
						getProgressDialog().dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * 위치 정보(위도, 경도, 주소)를 가져온다.
	 * @param reqObj Request Object
	 */
	@SuppressLint("MissingPermission")
	@Override
	protected void executeWithParam(JSONObject reqObj){
		if (reqObj != null) {
            this.reqObj = reqObj;
        }

		JSONObject result = new JSONObject();

		// 필요한 Permission 확인
		PermissionUtil.Builder builder = new PermissionUtil.Builder(getActivity(),
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION});
		// The same rationale string serves as both the description and the rationale message.
		String rationale = getActivity().getString(RUtil.getStringR(getActivity(), "permission_location_rationale"));
		mPermissionUtil = builder.setDescription(rationale)
				.setRationaleMessage(rationale)
				.setRationaleUI(0)
				.setRequestCode(PERMISSIONS_REQUEST_LOCATION_PERMISSON)
				.setPlugIn(this)
				.build();

		// check permission status
		String[] invalidPerms = mPermissionUtil.checkPermission();

		// Any missing permission is requested first: the GPS lookup needs fine location.
		if(invalidPerms != null && invalidPerms.length > 0){
			// Returns without calling the listener; onActivityResult handles the request code set
			// on the builder.
			mPermissionUtil.requestPermission(getActivity(), invalidPerms);
			return;
		}

		try {

			progress("SHOW_PROGRESS");

			// 응답 설정
			if (reqObj != null && reqObj.has("param")) {
				JSONObject param = reqObj.getJSONObject("param");

				if (param.has("callback")) {
					callback = param.getString("callback");//콜백값 저장(권한 신청 받을때 다시 사용)
				}

				// Seconds, since getLocation sleeps 1000 ms per retry; for example, 5 allows at
				// most five one-second polls per provider attempt.
				int wait_time = 5; // 기본 5초 
				if (param.has("waitting_time")) {// 사용자대기시간 있는 경우
                    wait_time = param.getInt("waitting_time");
                }

				try {
					// Prefilled so a failure before the final puts still sends result false with
					// the current coordinates.
					result.put("result", false);
					result.put("provider", "");
					result.put("latitude", myLat);
					result.put("longitude", myLng);
					result.put("address", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				boolean getLocation = false;

				// GPS is tried first. If its poll ends without a fix, the network provider gets
				// another full wait, so the worst case is twice wait_time. If GPS is disabled,
				// only the network provider is tried.
				if (requestGPSLocation(getActivity())) {
					getLocation = getLocation(getActivity(), wait_time);
					if (getLocation == false) {
						if (requestNetworkLocation(getActivity())) {
							getLocation = getLocation(getActivity(), wait_time);
						}
					}
				} else {

					if (requestNetworkLocation(getActivity())) {
						getLocation = getLocation(getActivity(), wait_time);

					}
				}

				if (isGetLocation) {
					address = getAddress(getActivity(), myLat, myLng);
				} else {
					// GPS 위치가 없으면 네트워크의 마지막 위치를 사용한다.
					Location lastKnownLocation = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// The network provider's last known position is used only when GPS has none; a
					// stored GPS position is not copied into the result.
					if (lastKnownLocation == null) {
						Logger.i(TAG, "GPS OFF");
						lastKnownLocation = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (lastKnownLocation != null) {
							isGetLocation = true;
							myLat = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
							myLng = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
							address = getAddress(getActivity(), myLat, myLng);
						}
					}
				}

				// ----- Result Object -----
				result.put("result", isGetLocation);
				result.put("provider", "");
				result.put("latitude", myLat);
				result.put("longitude", myLng);
				result.put("address", address);
				
				progress("DISMISS_PROGRESS");

				// The listener is called on the worker thread, after the dismiss has been posted.
				listener.resultCallback("callback", callback, result);
			}

		} catch (Exception e) {
			// Any failure sends the prefilled object with result false, after posting the dismiss.
			e.printStackTrace();
			try {
				progress("DISMISS_PROGRESS");
				result.put("result", false);
			} catch (JSONException je) {
				je.printStackTrace();
			}
			listener.resultCallback("callback", callback, result);

		} finally {
			// Always stops updates and drops the listener, so a second execute on this instance
			// registers a null listener. Posted so it runs after any posted update request.
			handler.post(new Runnable() {
				public void run() {
					if (myLocationManager != null && myLocationListener != null) {
						myLocationManager.removeUpdates(myLocationListener);
					}
					myLocationManager = null;
					myLocationListener = null;
				}
			});
		}
	}
	
	public boolean getLocation(Context context, int wait_time){

			// Blocks the calling thread with up to wait_time one-second sleeps, then returns
			// isGetLocation as the listener has left it; a wait_time of 0 or less returns at once.
			int retry = 0;
			
			while(!isComplete && wait_time > retry){
				retry++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Logger.i(TAG, "retry_count : "+retry);
			}
		
		return isGetLocation;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PERMISSIONS_REQUEST_LOCATION_PERMISSON) {
			// -1 is Activity.RESULT_OK; other result codes are ignored and no callback is sent.
			if (resultCode == -1) {
				try{
					JSONObject result = new JSONObject();

					// Only fine location is rechecked here; if it is granted, onPermissionResult
					// replays the stored request by its "id".
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						
						// 권한요청 후 권한 허용을 성공하였으므로 재시도
						String id = null;
						if (reqObj != null) {
							// getString throws JSONException when "id" is absent; the catch below
							// only prints it.
							id = reqObj.getString("id");
						}						
						onPermissionResult(mPermissionUtil, callback, id, this.reqObj, listener);
					}else {
						// On denial, "result" is the string "false", not a boolean.
						result.put("result", "false");
						listener.resultCallback("callback", callback, result);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * GPS 위치 추적 시작
	 * 
	 * @param context
	 * @return
	 */
	public boolean requestGPSLocation(Context context) {
		// Each call replaces the shared manager field, and the cleanup in executeWithParam's
		// finally works on whichever manager was stored last.
		myLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		final boolean isLocProvider = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isLocProvider) {
			// Registration is posted to the main looper so callbacks arrive there; minTime 0 and
			// minDistance 0 ask for every update.
			handler.post(new Runnable() {
				@SuppressLint("MissingPermission")
				public void run() {
					myLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0,
							myLocationListener);
				}
			});
		}

		// Reports whether the provider is enabled, not whether a fix arrived.
		return isLocProvider;
	}

	/**
	 * Network Location 위치 추적시작
	 * 
	 * @param context
	 * @return
	 */
	public boolean requestNetworkLocation(Context context) {
		// Same flow as requestGPSLocation, for the network provider.
		myLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		final boolean isLocProvider = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isLocProvider) {
			handler.post(new Runnable() {
				@SuppressLint("MissingPermission")
				public void run() {
					myLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							myLocationListener);
				}
			});
		}
		return isLocProvider;
	}

}
