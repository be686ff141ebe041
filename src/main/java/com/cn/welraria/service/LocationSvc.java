package com.cn.welraria.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.LogUtils;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.Header;
import org.eclipse.paho.android.service.sample.ActivityConstants;

/**
 * Runs Baidu location updates, posts each reported fix to the gis endpoint, and every 61st fix
 * publishes one line from the raw resource.
 */
public class LocationSvc extends Service implements BDLocationListener,MDoit{
	private final static String TAG = "LocationSvc";
	public static LocationClient mLocClient;//定位请求
	InputStream inputStream ;
	BufferedReader reader;
	private AsyncHttpClient client = new AsyncHttpClient();
	private String url= ControlApp.getApplication().url+"/api_m1/user/mobile/user/update/gis";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	InputStreamReader inputStreamReader =null;
	public void initFileOpt(){
		
		inputStream = getResources().openRawResource(R.raw.randow);
		 try {
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
			 reader = new BufferedReader(inputStreamReader);
		
	}
	
	// Publishes the next line of the raw resource with a random position
	public void autoPostData(){
		Random rd = new Random();
		// Random point with latitude in 21..47 and longitude in 80..130, e.g. 0.5 gives 34.0,
		// 105.0.
		double latitude =21+rd.nextDouble()*26;
		double longitude =80+rd.nextDouble()*(130-80);
		// Only the first two fields are filled; the seven after them stay empty.
		String gis =latitude+","
						+longitude+","
						+","
						+","
						+","
						+","
						+","
						+","
						;
		try {
			
				// Reads one line per call; a null line means the resource is used up, so nothing
				// is published.
				String line = reader.readLine();
				if(line!=null){
					UIHelper.GossipPub(this,line,gis);
				}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate() {
		
		// Static so other code can reach the running client.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A fix every 10 s, so the every-61st-fix publish happens about every ten minutes.
		option.setScanSpan(10*1000);
		mLocClient.setLocOption(option); 
		mLocClient.start(); 
		// The reader must exist before onReceiveLocation can reach autoPostData.
		initFileOpt();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	}


	
	@Override
	public void onDestroy() {
		mLocClient.stop();
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean stopService(Intent name) {
		mLocClient.stop();
		return super.stopService(name);
	}
	int fixCount=0;
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Without an MQTT client, updates stop and nothing is posted.
		if(ActivityConstants.getAndroidClient()==null){
			mLocClient.stop();
		}else{
		Boolean isMqttConnect= ActivityConstants.isMqttConnect();
		if(!isMqttConnect){
			Boolean isRc=ActivityConstants.reconnectNetworkisVaild(this);
			if(isRc){
			}
		}
		int locType =location.getLocType();
		String gis =null;
		// Location types 63 and 68 are not reported
		switch(locType){
		case 63:
		case 68:
			// These types return before the counter below, so they never count toward the publish.
			return; 
		default:
			// Format "lat,lng,alt,,,,speed,epochSeconds", with three empty fields between altitude
			// and speed.
			gis = location.getLatitude()+","+location.getLongitude()+","+
			location.getAltitude()+","+","+","+","+location.getSpeed()+","+(System.currentTimeMillis()/1000);
		
		}
		CommValue.currentLocation = new String(gis);
		RequestParams params = new RequestParams();
		params.put("gis", CommValue.currentLocation);
		// Creates the shared cookie store lazily so the post carries the stored session cookies.
		if(MHttpPost.cookieStore==null){
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(this);
			MHttpPost.cookieStore = cookieStore;
		} 
		
		client.setCookieStore(MHttpPost.cookieStore);
		client.post(url,params, new AsyncHttpResponseHandler() {
	
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, byte[] responseBody) {
				
			}
	
			@Override
			public void onFailure(int statusCode,
					Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
	
	
		}); 
		LogUtils.ShowLoge("Local", gis);
		fixCount++;
		// The counter reaches 61 before publishing and is then reset, so it publishes on every
		// 61st counted fix.
		if(fixCount>60){
			autoPostData();
			fixCount=0;
		}
	}
	}

	@Override
	public void Doit(String ReturnConnection,int status) {
		
	}

	public class MsgSendRecive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.welraria.chat".equals(action)){
				MqttChatEntity sendmsgEntity = (MqttChatEntity)intent.getSerializableExtra("sendmsg");
				String topic =  "p2p_chat/"+sendmsgEntity.getTo();
				String msg = sendmsgEntity.toString();
				Boolean sent = true;
			}
		}
	}

}
