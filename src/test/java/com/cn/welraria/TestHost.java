package com.cn.welraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.welraria.R;
import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.User;
import com.cn.welraria.server.ApiServer;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.InterceptHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.Callable;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the API stand-in (new for each test) and the MQTT broker (one for the
 * run) at the addresses of the welraria.api and welraria.mqtt settings, the host prepared for an
 * ActivityGroup, signed-in users and what they post, the app's MQTT client, a GPS fix, what the
 * screens show (toasts, tabs, context menus), and waiting on the main looper.
 */
public final class TestHost {

	private static ApiServer api;
	private static Server broker;

	/** Brings up a fresh API stand-in and the broker, and clears what the app keeps in statics. */
	public static ApiServer up() throws Exception {
		URI address = URI.create(System.getProperty("welraria.api"));
		if (api != null) {
			api.stop();
		}
		api = new ApiServer(address.getHost(), address.getPort());
		api.start();
		if (broker == null) {
			Properties props = new Properties();
			props.setProperty("host", System.getProperty("welraria.mqtt"));
			props.setProperty("port", "1883");
			props.setProperty("allow_anonymous", "true");
			props.setProperty("persistence_enabled", "false");
			broker = new Server();
			broker.startServer(new MemoryConfig(props));
		}
		MHttpPost.cookieStore = null;
		// LocalActivityManager needs the system context that an ActivityThread would have
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		return api;
	}

	/** Takes the broker away; the next up() brings it back. */
	public static void stopBroker() {
		broker.stopServer();
		broker = null;
	}

	/** Signs up a user at the stand-in and keeps the session and the user as Signup does. */
	public static User signIn(String name) throws Exception {
		HttpURLConnection http = open(null, "/signup", form("username", name, "password", "secret1"));
		String cookie = http.getHeaderField("Set-Cookie").split(";")[0];
		JSONObject reply = new JSONObject(read(http.getInputStream()));
		ControlApp app = ControlApp.getApplication();
		BasicClientCookie session = new BasicClientCookie(cookie.split("=")[0], cookie.split("=")[1]);
		session.setDomain(URI.create(app.url).getHost());
		session.setPath("/");
		PreferencesCookieStore store = new PreferencesCookieStore(app);
		store.addCookie(session);
		MHttpPost.cookieStore = store;
		User user = User.parse(reply.getJSONObject("result").getJSONObject("user_profile"));
		app.setUser(user);
		ObjSerialization.saveObject(app, "user", user);
		return user;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Signs up name at the stand-in, apart from the app's session; returns its cookie ("sid=..."). */
	public static String session(String name) throws Exception {
		HttpURLConnection http = open(null, "/signup", form("username", name, "password", "secret1"));
		read(http.getInputStream());
		return http.getHeaderField("Set-Cookie").split(";")[0];
	}

	/**
	 * Posts a form to the stand-in's path under /api_m1/user/mobile in the session of cookie.
	 * Answers the reply, checked to carry ret 0 (success).
	 */
	public static JSONObject post(String cookie, String path, String form) throws Exception {
		JSONObject reply = new JSONObject(read(open(cookie, path, form).getInputStream()));
		assertEquals(reply.toString(), 0, reply.getInt("ret"));
		return reply;
	}

	private static HttpURLConnection open(String cookie, String path, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("welraria.api")
				+ "/api_m1/user/mobile" + path).openConnection();
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return http;
	}

	/** Lets the handler hear what the broker receives, until the broker is taken away. */
	public static void watchBroker(InterceptHandler handler) {
		broker.addInterceptHandler(handler);
	}

	/** The text of the latest toast (null if none): a plain one, or the app's own (UIHelper.myToast's view). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : toast(toast);
	}

	/** The text of one of the app's own toasts (UIHelper.myToast's view). */
	public static String toast(Toast toast) {
		return ((TextView) toast.getView().findViewById(R.id.tvForToast)).getText().toString();
	}

	/** Clicks the clickable view that shows the text of the string resource (a button without an id). */
	public static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
	}

	/** Posts a form (name, value, ...) to the stand-in's path with the app's session. */
	public static JSONObject call(String path, String... fields) throws Exception {
		return post(cookie(), path, form(fields));
	}

	/** The app's session as a Cookie header. */
	private static String cookie() {
		StringJoiner cookies = new StringJoiner("; ");
		for (Cookie cookie : MHttpPost.cookieStore.getCookies()) {
			cookies.add(cookie.getName() + "=" + cookie.getValue());
		}
		return cookies.toString();
	}

	private static String form(String... fields) throws Exception {
		StringJoiner form = new StringJoiner("&");
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return form.toString();
	}

	/** Signs name in as signIn does and answers the session's cookie, for posting as that user later. */
	public static String signInCookie(String name) throws Exception {
		signIn(name);
		return cookie();
	}

	/** Posts a gossip near by at gis in the session of cookie; its id. */
	public static int postGossip(String cookie, String content, String gis) throws Exception {
		return post(cookie, "/post/gossip/nearby", form("content", content, "gis", gis))
				.getJSONObject("result").getInt("gossip_id");
	}

	/** The signed-in user's own gossip, newest first (up to 20). */
	public static JSONArray mine() throws Exception {
		return call("/get/gossip/mine", "amount", "20").getJSONObject("result").getJSONArray("gossip");
	}

	/** The gossip ("gossip") and its first page of comments ("gossip_comment"), as the signed-in user sees them. */
	public static JSONObject gossipPage(int gossip) throws Exception {
		return call("/get/gossip/comment", "gossip_id", "" + gossip, "amount", "10").getJSONObject("result");
	}

	/** Lets the replies still under way arrive: waits, then runs the main looper. */
	public static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An MQTT client of the test's own (another user's app, a watcher), connected to the broker. */
	public static MqttClient mqttClient(String id) throws Exception {
		MqttClient client = new MqttClient("tcp://" + System.getProperty("welraria.mqtt") + ":1883", id,
				new MemoryPersistence());
		client.connect();
		return client;
	}

	/** Puts a GPS fix on the device as its last known location. */
	public static void setFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Connects the app's MQTT client as Main2 starts it, and waits until it is connected. */
	public static void connectMqtt() throws Exception {
		ControlApp app = ControlApp.getApplication();
		ActivityConstants.getIntentAndConnet(ActivityConstants.getConnectPropert(app), app);
		waitForMqtt();
	}

	/** Waits until the app's MQTT client is there and connected. */
	public static void waitForMqtt() throws Exception {
		waitFor("the MQTT connection", () -> ActivityConstants.getAndroidClient() != null
				&& ActivityConstants.isMqttConnect());
	}

	/** Taps a tab of Main2; the screen it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(Main2 main, int index) {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		return (T) main.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
	}

	/** Long-presses the view (a list's row, or the part of a row that opens its menu) and picks the menu's item. */
	public static void contextMenu(View pressed, int item) {
		pressed.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
