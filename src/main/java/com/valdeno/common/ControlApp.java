package com.valdeno.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cn.welraria.comm.MapreadEntity;
import com.cn.welraria.comm.ObjSerializationMapRead;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.comm.User;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.sample.ActionListener;
import org.eclipse.paho.android.service.sample.Connection;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * The application: the signed-in user, the API address, the MQTT client with its options,
 * connection and connect callback, and the screens that exit() closes.
 */
public class ControlApp extends Application {

	private static ControlApp application;

	/** The API server's base address, from the welraria.api setting. */
	public String url = System.getProperty("welraria.api", "http://chatapp.example");

	public MqttAndroidClient client;
	public MqttConnectOptions conOpt = new MqttConnectOptions();
	public Connection connection;
	public ActionListener callback;

	private User user;
	private String cursessionid = "";
	/** The day (yyyyMMdd) the travel map was last viewed; null until known. */
	private String mapViewedDate;
	private List<Activity> activities = new ArrayList<Activity>();
	/** The class name of the resumed activity, or null when none is. */
	private String currActivity;

	public static ControlApp getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { currActivity = a.getClass().getName(); }
			public void onActivityPaused(Activity a) { if (a.getClass().getName().equals(currActivity)) currActivity = null; }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	public String getCurrActivity() {
		return currActivity;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User gettUser() {
		return user;
	}

	public String getUserCode() {
		return user == null || user.getUser_code() == null ? "" : user.getUser_code();
	}

	public String getIMEI() {
		return user == null || user.getIMEI() == null ? "" : user.getIMEI();
	}

	public String getPassWord() {
		return user == null || user.getPassword() == null ? "" : user.getPassword();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every screen given to addActivity. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public void setCursessionid(String cursessionid) {
		this.cursessionid = cursessionid;
	}

	public String getCursessionid() {
		return cursessionid;
	}

	public void setMapisViewed(boolean viewed) {
		mapViewedDate = viewed ? UIHelper.getDate() : "";
	}

	/** Whether the travel map was opened today, in this run or as saved under "today". */
	public boolean getMapisViewed() {
		if (mapViewedDate == null) {
			MapreadEntity saved = (MapreadEntity) ObjSerializationMapRead.readObject(this, "today");
			mapViewedDate = saved != null && Boolean.TRUE.equals(saved.getisReadMap()) ? saved.getDate() : "";
		}
		return UIHelper.getDate().equals(mapViewedDate);
	}
}
