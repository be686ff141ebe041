/*
 * Wraps one shared MQTT client, held in fields of the ControlApp application object, and offers
 * static helpers to build, connect, reconnect, subscribe, unsubscribe and publish with it.
 * getConnectPropert builds an Intent of connection settings, and getIntentAndConnet reads it,
 * creates the client, fills the shared MqttConnectOptions and starts the connect. It also stores
 * the Connection and ActionListener that reconnect reuses later, so getIntentAndConnet must run
 * before any other helper dereferences the client. Subscribe, unsubscribe and the publish methods
 * first check the device network and show a settings dialog when it is down. Unsubscribe and the
 * publish methods then retry the connection through retryReconnect before sending.
 */
package org.eclipse.paho.android.service.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.TimeZoneUtil;
import com.cn.welraria.comm.UIHelper;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to store some constants for passing details between various activities
 * that make up this sample
 */
public class ActivityConstants {
	/**
	 * Read once, at class initialisation, from the "welraria.mqtt" system property, falling back
	 * to the built-in host when the property is unset; getConnectPropert uses it as the server.
	 */
	private static final String DEFAULT_HOST = System.getProperty("welraria.mqtt", "msg.example");
	private static final String DEFAULT_PORT = "1883";
	/**
	 * Fixed handle passed to ActionListener and written to logs by reconnect, subscribe and the
	 * publish methods; it is not the per-connection handle that getIntentAndConnet builds from the
	 * URI and client id.
	 */
	private static final String CLIENTHANDLE = "tcp://msg.example:1883";

    static final String TAG = "ActivityConstants";

	static final String action = "action";
	static final String connections = "connections";

	// Key used to save / retrieve the current ConnectionStatus
	static final String ConnectionStatusProperty = "connectionStatus";

	// Values passed under the "action" key
	static final int connect = 0;
	static final int advancedConnect = 1;
	static final int lastWill = 2;
	static final int showHistory = 3;
	static final String history = "history";
	// Some constants to try and make the code easier to read
    static final String server = "server";
	static final String port = "port";
	static final String clientId = "clientId";
	static final String cleanSession = "cleanSession";
    static final String message = "message";
    static final String topic = "topic";
    static final String qos = "qos";
    static final String retained = "retained";
    static final String username = "username";
    static final String password = "password";
    static final String timeout = "timeout";
    static final String keepalive = "keepalive";
    static final String ssl = "ssl";
    static final String ssl_key ="ssl_key";

	// Default settings if non supplied
	static final MqttMessage defaultLastWill = null;
	static final String space = " ";
	/**
	 * Only ever compared with equals, so any empty string matches it.
	 */
	static final String empty = new String();
	static final int defaultPort = 1883;
	static final int defaultQos = 0;
	static final boolean defaultRetained = false;
	/**
	 * Connection-tuning defaults placed in the settings bundle by getConnectPropert;
	 * getIntentAndConnet does not read these keys and sets its own timeout and keepalive.
	 */
	static final int defaultTimeOut = 1000;
	static final int defaultKeepAlive = 10;
	static final boolean defaultSsl = false;
	
	static final String historyProperty = "history";

	/**
	 * Builds the settings Intent that getIntentAndConnet consumes; the port goes in as a String
	 * and cleanSession and ssl as booleans, matching the casts done on the reading side.
	 */
	public static Intent getConnectPropert(Context mContext){
		Intent dataBundle = new Intent();
        boolean cleanSession = false;
		String server = DEFAULT_HOST;
        String port = DEFAULT_PORT;
		String clientId="";
		ControlApp myapp = ControlApp.getApplication();
		// The client id is the application's user code, so each user connects under its own id.
		clientId=myapp.getUserCode();
        dataBundle.putExtra(ActivityConstants.server, server);
		dataBundle.putExtra(ActivityConstants.port, port);
		dataBundle.putExtra(ActivityConstants.clientId, clientId);
		// Puts the connect action value (0) under the "action" key.
		dataBundle.putExtra(ActivityConstants.action, ActivityConstants.connect);
		dataBundle.putExtra(ActivityConstants.cleanSession, cleanSession);

		Bundle result = new Bundle();
		result.putString(ActivityConstants.message, ActivityConstants.empty);
		result.putString(ActivityConstants.topic, ActivityConstants.empty);
		result.putInt(ActivityConstants.qos, ActivityConstants.defaultQos);
		result.putBoolean(ActivityConstants.retained, ActivityConstants.defaultRetained);
		result.putString(ActivityConstants.username, ActivityConstants.empty);
		result.putString(ActivityConstants.password, ActivityConstants.empty);
		result.putInt(ActivityConstants.timeout, ActivityConstants.defaultTimeOut);
		result.putInt(ActivityConstants.keepalive, ActivityConstants.defaultKeepAlive);
		result.putBoolean(ActivityConstants.ssl, ActivityConstants.defaultSsl);
		// putExtras merges the bundle's keys into the Intent's own extras, so the reader gets
		// every setting from one flat Bundle through getExtras.
		dataBundle.putExtras(result);
		return dataBundle;
	}
	/**
	 * Returns the client field that getIntentAndConnet replaces on each call.
	 */
	public static MqttAndroidClient getAndroidClient(){
		return ControlApp.getApplication().client;
	}
	/**
	 * Returns the shared options object that getIntentAndConnet fills and reconnect's Connection
	 * also holds.
	 */
	public static MqttConnectOptions getConnOpt(){
		return ControlApp.getApplication().conOpt;
	}
	/**
	 * Calls reconnect up to 100 times with a 10 ms sleep before each attempt, returning true on
	 * the first success. A failed run therefore blocks its thread for at least 100 × 10 ms = 1 s
	 * plus the time of the connect calls, so it must not run on the UI thread where that matters.
	 */
	public static Boolean retryReconnect(Context mContext){
		for (int i=0;i<100;i++){
			boolean isConnect=true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The loop continues only while reconnect reports the client as not connected.
			isConnect=reconnect(mContext);
			if (isConnect) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 使用已保存的连接参数重新连接
	 */
	public static Boolean reconnect(Context mContext){
		// Reuses the options and callback stored by getIntentAndConnet, so a reconnect uses the
		// same credentials, will message and listener as the first connect.
		ControlApp.getApplication().connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
		Boolean isconnect=false;
		try {
			ControlApp.getApplication().client.connect(ControlApp.getApplication().connection.getConnectionOptions(), null, ControlApp.getApplication().callback);
		// The result reflects the client's state at the moment connect returns.
		if(ControlApp.getApplication().client.isConnected()){
			isconnect=true;	
		}
		else{
			isconnect=false;
		}
		}
		catch (MqttSecurityException e) {
			Log.e(mContext.getClass().getCanonicalName(), "Failed to reconnect the client with the handle "	+ CLIENTHANDLE, e);
			ControlApp.getApplication().connection.addAction("Client failed to connect");
			isconnect=false;
		} catch (MqttException e) {
			Log.e(mContext.getClass().getCanonicalName(), "Failed to reconnect the client with the handle "	+ CLIENTHANDLE, e);
			ControlApp.getApplication().connection.addAction("Client failed to connect");
			isconnect=false;
		}
		return isconnect;
	}
	/**
	 * Returns true when the connect call was issued without throwing; the broker's answer arrives
	 * later at the ActionListener. The Intent must carry server, clientId, port, cleanSession and
	 * ssl, because the casts below unbox them directly.
	 */
	public static boolean getIntentAndConnet(Intent property,Context mContext){
		Bundle data = property.getExtras();
		String server = (String) data.get(ActivityConstants.server);
        String clientId = (String) data.get(ActivityConstants.clientId);
        // The port travels as a String, so a missing or non-numeric value throws here.
        int port = Integer.parseInt((String) data.get(ActivityConstants.port));
        boolean cleanSession = (Boolean) data.get(ActivityConstants.cleanSession);
        // Unboxing throws if the key is absent; getConnectPropert always supplies it.
        boolean ssl =  (Boolean) data.get(ActivityConstants.ssl);
    	// getConnectPropert puts no ssl_key extra, so with its Intent this is null and no key file
    	// is loaded.
    	String ssl_key = (String) data.get(ActivityConstants.ssl_key);
		String uri = null;
		if (ssl) {
			Log.e("SSLConnection", "Doing an SSL Connect");
			uri = "ssl://";

		} else {
			uri = "tcp://";
		}
		uri = uri + server + ":" + port;
		
		// Replaces the shared client, so later helpers act on this new instance.
		ControlApp.getApplication().client=Connections.getInstance(mContext).createClient(mContext, uri, clientId);
		
		if (ssl) {
			if(ssl_key != null){
				try {
					if(!ssl_key.equalsIgnoreCase("")){
						
						// try-with-resources closes the key file once the socket factory is built.
						// Any error is logged and the connect proceeds without that factory.
						try (FileInputStream key = new FileInputStream(ssl_key)) {
							ControlApp.getApplication().conOpt.setSocketFactory(ControlApp.getApplication().client.getSSLSocketFactory(key, "KEYSTORE_PASSWORD"));
						}
					}
				} catch (MqttSecurityException e) {
					Log.e(mContext.getClass().getCanonicalName(), "MqttException Occured: ", e);
				}
				catch (FileNotFoundException e) {
					Log.e(mContext.getClass().getCanonicalName(), "MqttException Occured: SSL Key file not found", e);
				}
				catch (IOException e) {
					Log.e(mContext.getClass().getCanonicalName(), "MqttException Occured: SSL Key file not read", e);
				}
			}
			}
		String clientHandle = uri+clientId;
		
		// Last-will settings: the broker sends this offline message, at QoS 2 and not retained, if
		// the client drops without disconnecting.
		String message=CommMethod.packageOfflineMsg();
		String topic="service/checkout/status";
		Integer qos = 2;
		Boolean retained = false;
		
		String username = ControlApp.getApplication().getIMEI();

		String password = ControlApp.getApplication().getPassWord();
		// MqttConnectOptions takes both of these in seconds.
		int timeout = 1200;
		int keepalive = 1000;

		// Stored on the application object, where reconnect later reads its options.
		ControlApp.getApplication().connection=new Connection(clientHandle, clientId, server, port, mContext,ControlApp.getApplication().client, ssl);

		String[] actionArgs = new String[1];
		actionArgs[0] = clientId;
		// The ActionListener gets the client id as its single argument for the CONNECT action.
		final ActionListener callback = new ActionListener(mContext, ActionListener.Action.CONNECT, clientHandle, actionArgs);
		ControlApp.getApplication().connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
		
		// connection options; the session is never clean, whatever the intent asks for
		cleanSession = false;
		ControlApp.getApplication().conOpt.setCleanSession(cleanSession);
		ControlApp.getApplication().conOpt.setConnectionTimeout(timeout);
		ControlApp.getApplication().conOpt.setKeepAliveInterval(keepalive);
		// An empty username or password is skipped. Because conOpt is shared across calls, values
		// set by an earlier call then stay in place.
		if (!username.equals(ActivityConstants.empty)) {
			ControlApp.getApplication().conOpt.setUserName(username);
		}
		if (!password.equals(ActivityConstants.empty)) {
			ControlApp.getApplication().conOpt.setPassword(password.toCharArray());
		}
		// Kept so that reconnect passes the same listener to later connect attempts.
		ControlApp.getApplication().callback =callback;
		boolean doConnect = true;
		// The topic is a non-empty literal, so this branch always runs and the will is always set.
		if (((!message.equals(ActivityConstants.empty))
				|| (!topic.equals(ActivityConstants.empty)))) {  
			// need to make a message since last will is set
			try {
				ControlApp.getApplication().conOpt.setWill(topic, message.getBytes(), qos.intValue(), retained.booleanValue());
			}
			catch (Exception e) {
				Log.e(mContext.getClass().getCanonicalName(), "Exception Occured", e);
				doConnect = false;
				callback.onFailure(null, e);
			}
		}
		// The message and trace callbacks are set before connect, so nothing that arrives after
		// connecting is missed.
		ControlApp.getApplication().client.setCallback(new MqttCallbackHandler(mContext, clientHandle));
		ControlApp.getApplication().client.setTraceCallback(new MqttTraceCallback());
		ControlApp.getApplication().connection.addConnectionOptions(ControlApp.getApplication().conOpt);
		// Registers the Connection with the Connections singleton so other screens can find it by
		// its handle.
		Connections.getInstance(mContext).addConnection(ControlApp.getApplication().connection);
		Boolean connecteds=false;
		if (doConnect) {
			try {

				ControlApp.getApplication().client.connect(ControlApp.getApplication().conOpt, null, callback);
				connecteds=true;
			}
			catch (MqttException e) {
				Log.e(mContext.getClass().getCanonicalName(),"MqttException Occured", e);
				connecteds=false;
			}
		}
		return connecteds;
	}
	/**
	 * 判断手机网络是否可用
	 * @param mContext
	 * @return
	 */
	private static boolean isOpenNetwork(Context mContext){

		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the method returns false; otherwise the result is that network's
		// availability.
		if(connManager.getActiveNetworkInfo() != null) {

			return connManager.getActiveNetworkInfo().isAvailable();

		}

		return false;

	}
	/**
	 * 设置手机网络
	 * @param mContext
	 */
	private static void SetNetwork(final Context mContext){
		// Shows a yes/no dialog. Yes opens the system wireless settings; no only closes the
		// dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mContext.getResources().getString(R.string.networkDisconnected))
		.setMessage(mContext.getResources().getString(R.string.shezhiwanglofou));
		dialog.setPositiveButton(mContext.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = null;  
					String sdkVersion = Build.VERSION.SDK;  
					// Build.VERSION.SDK is a String, so it is parsed before comparing. Levels
					// above 10 use the public settings action, and older ones name the settings
					// component directly.
					if (Integer.valueOf(sdkVersion) > 10) { //3.0以上打开设置界面
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
					} else {  
						intent = new Intent();  
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");  
						intent.setComponent(comp);  
						intent.setAction("android.intent.action.VIEW");  
					}  
					mContext.startActivity(intent);  
				} catch (Exception e) {  
					e.printStackTrace();
				}  
			}
		}).setNegativeButton(mContext.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Returns true at once when the client is connected; otherwise it blocks in retryReconnect and
	 * returns its result.
	 */
	public static Boolean reconnectNetworkisVaild(Context mContext){
		
		if (!ControlApp.getApplication().client.isConnected()) {
			Boolean isReconnect = retryReconnect(mContext);
			if (isReconnect) {
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return true;
		}
	}
	public static Boolean isMqttConnect(){
		if (ControlApp.getApplication().client.isConnected()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Checks in order: network, client present, connection (retrying if needed). Only when all
	 * pass is unsubscribe called; true means the call did not throw.
	 */
	public static Boolean unsubscribe(Context mContext, String subtopic){
		Boolean unsubscrib = false;
		if (!isOpenNetwork(mContext)) {
			SetNetwork(mContext);
			unsubscrib = false;
		}else {
			if (ControlApp.getApplication().client==null){
				unsubscrib = false;
			}
			else{
				if (!ActivityConstants.reconnectNetworkisVaild(mContext)){
					// mContext must be an Activity here, because the toast helper receives it cast
					// to Activity.
					UIHelper.myToast((Activity)mContext, "网络异常", Toast.LENGTH_SHORT);
					return false;
				}
				try {
					ControlApp.getApplication().client.unsubscribe(subtopic);
					unsubscrib = true;
				} catch (MqttException e) {
					e.printStackTrace();
					unsubscrib = false;
				}
			}
		}

		return unsubscrib;
	}
	/**
	 *        订阅消息
	 */
	public static Boolean subscribe(Context mContext, String subtopic){
		Boolean isSuccuess = false;
		if (!isOpenNetwork(mContext)) {
			SetNetwork(mContext);
			isSuccuess = false;
		}else {
			if (ControlApp.getApplication().client==null){
				isSuccuess = false;
			}
			else{
				String topic = subtopic;
				Integer qos = 2;
				String clientHandle = CLIENTHANDLE;
				try{
					// Subscribe to an MQTT server
					String[] topics = new String[1];
					topics[0]=topic;
					// Subscribes at QoS 2. The ActionListener gets the topic as its argument, and
					// the result is reported to it asynchronously.
					ControlApp.getApplication().client.subscribe(topic, qos, null, new ActionListener(mContext, ActionListener.Action.SUBSCRIBE, clientHandle,topics));
					isSuccuess = true;
				}
				catch (MqttSecurityException e) {
					Log.e(mContext.getClass().getCanonicalName(), "MqttSecurityException Failed to subscribe to" + topic 
							+ " the client with the handle "
							+ e);
					isSuccuess = false;
				}
				catch (MqttException e) {
					Log.e(mContext.getClass().getCanonicalName(), "MqttException Failed to subscribe to" + topic 
							+ " the client with the handle "
							+ e);
					isSuccuess = false;
				}
			}
		}

		return isSuccuess;
	}
	/**
	 * Wraps the text in the JSON envelope built by Package before sending. If reconnecting fails
	 * it shows a toast and returns without publishing; it reports no result.
	 */
	public static void publish(Context mContext, String topic, String message,int qos,Boolean retained,String from, String to, int mode, long commentGossipid){

		if (!isOpenNetwork(mContext)) {
			SetNetwork(mContext);
		}else {
			String messagePackage;
			// Reconnects synchronously on the calling thread, which can block for a second or
			// more.
			if (!ControlApp.getApplication().client.isConnected()) {
				Boolean isReconnect = retryReconnect(mContext);
				if (!isReconnect) {
					UIHelper.myToast((Activity)mContext, "网络异常", Toast.LENGTH_SHORT);
					return;
				}
			}
			messagePackage=Package(mode,from,to,message);
			Log.v("send message",messagePackage);
			String[] args = new String[2];
			args[0] = messagePackage;
			// Listener arguments: the payload, then a summary such as "t;qos:2;retained:false".
			args[1] = topic+";qos:"+qos+";retained:"+retained;
			String clientHandle;
			clientHandle = CLIENTHANDLE;
			try{
				// Checked again just before publishing. If the service is not bound or the link
				// dropped, a toast is shown and nothing is sent.
				if(ControlApp.getApplication().client.getMqttSerivce() != null
						&& ControlApp.getApplication().client.isConnected()){
					ControlApp.getApplication().client.publish(topic, messagePackage.getBytes(), qos, retained, null,
							new ActionListener(mContext, ActionListener.Action.PUBLISH, clientHandle, args));
				}
				else{
					Toast.makeText(mContext, "can not to send", Toast.LENGTH_SHORT).show();
				}
			} catch (MqttSecurityException e) {
				Log.e(mContext.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
			} catch (MqttException e) {
				Log.e(mContext.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
			}
		}

	}

	/**
	 * @return 1 when there is no network, 2 when the message is sent after reconnecting in the background, 0 otherwise
	 */
	public static int chatpublish(final Context mContext, final String topic, final String message, final int qos,final Boolean retained){
		if (!isOpenNetwork(mContext)) {
			SetNetwork(mContext);
			return 1;
		}else {
			if (!ControlApp.getApplication().client.isConnected()) {
				// retryReconnect sleeps between attempts, so it runs on a new thread here and the
				// method returns 2 at once, without waiting for the result.
				new Thread(new Runnable() {

					@Override
					public void run() {
						final Boolean isReconnect = retryReconnect(mContext);
						// the publish and its toasts need the main thread's looper
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On success the message is sent through chatpublishCopy; on
								// failure the user is asked to resend.
								if (isReconnect) {
									chatpublishCopy(mContext, topic, message, qos, retained);
								} else {
									UIHelper.myToast((Activity)mContext, mContext.getResources().getString(R.string.resend), Toast.LENGTH_SHORT);
								}
							}
						});
					}
				}).start();
				return 2;
			}

			String[] args = new String[2];
			// Chat messages are sent as given, without the JSON envelope that publish adds.
			args[0] = message;
			args[1] = topic+";qos:"+qos+";retained:"+retained;
			String clientHandle;
			clientHandle = CLIENTHANDLE;
			try{
				if(ControlApp.getApplication().client.getMqttSerivce() != null
						&& ControlApp.getApplication().client.isConnected()){
					ControlApp.getApplication().client.publish(topic, message.getBytes(), qos, retained, null,
							new ActionListener(mContext, ActionListener.Action.PUBLISH, clientHandle, args));
				}
				else{
					
					Toast.makeText(mContext, "can not to send", Toast.LENGTH_SHORT).show();
				}
			} catch (MqttSecurityException e) {
				Log.e(mContext.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
			} catch (MqttException e) {
				Log.e(mContext.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
			}
		}

		// Zero is also returned when the publish was skipped with a toast or failed with a logged
		// exception.
		return 0;
	}
	
	/**
	 * Publishes without any network or reconnect checks. It is called from chatpublish on the UI
	 * thread after a successful background reconnect, and on an MQTT exception it asks the user to
	 * resend.
	 */
	public static void chatpublishCopy(final Context mContext, final String topic, final String message, final int qos,final Boolean retained){

		String[] args = new String[2];
		args[0] = message;
		args[1] = topic+";qos:"+qos+";retained:"+retained;
		String clientHandle;
		clientHandle = CLIENTHANDLE;
		try{
			if(ControlApp.getApplication().client.getMqttSerivce() != null
					&& ControlApp.getApplication().client.isConnected()){
				ControlApp.getApplication().client.publish(topic, message.getBytes(), qos, retained, null,
						new ActionListener(mContext, ActionListener.Action.PUBLISH, clientHandle, args));
			}
			else{
				Toast.makeText(mContext, "can not to send", Toast.LENGTH_SHORT).show();
			}
		} catch (MqttSecurityException e) {
			
			UIHelper.myToast((Activity)mContext, mContext.getResources().getString(R.string.resend), Toast.LENGTH_SHORT);
			Log.e(mContext.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
		} catch (MqttException e) {
			
			UIHelper.myToast((Activity)mContext, mContext.getResources().getString(R.string.resend), Toast.LENGTH_SHORT);
			Log.e(mContext.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
		}
	}

	/**
	 * Builds a JSON object such as
	 * {"mode":1,"from":"a","to":"b","message":"hi","timestamp":"…","platform":"mobile_android"}.
	 * If put throws, the keys added so far are still serialised and returned.
	 */
	private static String Package(int mode,String from,String to,String message) {
		JSONObject outputJson = new JSONObject();
		try {
			outputJson.put("mode", mode);
			outputJson.put("from",  from);
			outputJson.put("to", to);
			outputJson.put("message",  message);
			// Concatenating with an empty string stores the timestamp as a JSON string rather than
			// a number.
			outputJson.put("timestamp", TimeZoneUtil.getCurTimeStamp()+"");
			outputJson.put("platform",  "mobile_android");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String pack =  outputJson.toString();
		return pack;
	}
}
