package com.cn.welraria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.User;
import com.cn.welraria.server.ApiServer;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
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
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("welraria.api")
				+ "/api_m1/user/mobile/signup").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("username=" + URLEncoder.encode(name, "UTF-8") + "&password=secret1").getBytes("UTF-8"));
		}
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

	/** Posts a form to the API stand-in with the signed-in session, as the app's calls do. */
	public static JSONObject call(String path, String... fields) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("welraria.api") + path).openConnection();
		http.setDoOutput(true);
		for (Cookie cookie : MHttpPost.cookieStore.getCookies()) {
			http.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
		}
		StringJoiner form = new StringJoiner("&");
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new JSONObject(read(http.getInputStream()));
	}
}
