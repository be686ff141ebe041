package com.cn.welraria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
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
import java.util.function.BooleanSupplier;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the API stand-in (new for each test) and the MQTT broker (one for the
 * run) at the addresses of the welraria.api and welraria.mqtt settings, the host prepared for an
 * ActivityGroup, a signed-in user, and waiting on the main looper.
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
		HttpURLConnection http = open(null, "/signup", "username=" + URLEncoder.encode(name, "UTF-8") + "&password=secret1");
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
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Signs up name at the stand-in, apart from the app's session; returns its cookie ("sid=..."). */
	public static String session(String name) throws Exception {
		HttpURLConnection http = open(null, "/signup", "username=" + URLEncoder.encode(name, "UTF-8") + "&password=secret1");
		read(http.getInputStream());
		return http.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Posts a form to the stand-in's path under /api_m1/user/mobile in the session of cookie. */
	public static JSONObject post(String cookie, String path, String form) throws Exception {
		return new JSONObject(read(open(cookie, path, form).getInputStream()));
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

	/** The text of the latest toast: a plain one, or the app's own (UIHelper.myToast's view). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) toast.getView().findViewById(R.id.tvForToast)).getText().toString();
	}

	/** Clicks the clickable view that shows the text of the string resource (a button without an id). */
	public static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
	}

	/** Posts a form (name, value, ...) to the stand-in's path with the app's session. */
	public static JSONObject call(String path, String... fields) throws Exception {
		StringJoiner cookies = new StringJoiner("; ");
		for (Cookie cookie : MHttpPost.cookieStore.getCookies()) {
			cookies.add(cookie.getName() + "=" + cookie.getValue());
		}
		StringJoiner form = new StringJoiner("&");
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return post(cookies.toString(), path, form.toString());
	}
}
