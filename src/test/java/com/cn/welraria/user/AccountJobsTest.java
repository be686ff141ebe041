/*
 * Walks the account screens under Robolectric against the local API server: first start with the
 * device id, sign in, sign up, registration by code, password reset, sign out and clearing the
 * cache. Screens are driven by typing and clicks. Results are read from toasts, the serialised
 * user under "user", the cookie stores and the next started activity. opened and nextStarted each
 * take one started intent off a queue, so every start is checked once, and the waiting loops keep
 * polling opened until the expected start shows up.
 */
package com.cn.welraria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltedex.welraria.R;
import com.cn.welraria.GossipMenu2;
import com.cn.welraria.Main2;
import com.cn.welraria.TestHost;
import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.comm.User;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.server.ApiServer;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** First start, sign in, sign up, the code screens, sign out and clear cache, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Used for system services, strings, toasts and started activities.
	 */
	private final ControlApp app = ControlApp.getApplication();
	private ApiServer api;

	@Before
	public void setUp() throws Exception {
		api = TestHost.up();
	}

	@Test
	public void firstStartSignsInWithTheDeviceId() throws Exception {
		TestHost.setFix(22.54, 114.06);
		// User codes from the three starts, compared at the end.
		List<String> accounts = new ArrayList<String>();
		// the third start is the first device again, with no session: it signs in with what it saved
		for (String deviceId : List.of("356938035643809", "490154203237518", "356938035643809")) {
			// Clearing the stored cookies makes each start begin with no session.
			new PreferencesCookieStore(app).clear();
			shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
			Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			// on to Main2 once the location is posted (the client reports every second)
			TestHost.waitFor("Main2", () -> {
				// Advances one second per poll so the periodic location report can go out.
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				return opened(welcome, Main2.class);
			});
			// The device id becomes the username, and the saved password is not simply the id's
			// tail.
			assertEquals(deviceId, savedUser().getUsername());
			assertFalse(deviceId.endsWith(savedUser().getPassword()));
			accounts.add(savedUser().getUser_code());
		}
		// the second device got its own account, not a refusal
		assertFalse(accounts.get(0).equals(accounts.get(1)));
		// The third start found the first device's account again.
		assertEquals(accounts.get(0), accounts.get(2));
	}

	@Test
	public void firstStartStaysWhenTheDeviceIsRefused() throws Exception {
		TestHost.session("356938035643809"); // the name is taken, with another password
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		TestHost.setFix(22.54, 114.06);
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Same polling as above, until the server's refusal is toasted.
		TestHost.waitFor("the refusal", () -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return "wrong username or password".equals(TestHost.toast());
		});
		// After the refusal, Welcome does not start Main2.
		assertFalse(opened(welcome, Main2.class));
	}

	@Test
	public void signinChecksInputThenSignsIn() throws Exception {
		// Creates alice1, whose password, signed in with below, is secret1; its cookies are then
		// dropped so the screen starts signed out.
		TestHost.signIn("alice1");
		new PreferencesCookieStore(app).clear();
		Activity signin = Robolectric.buildActivity(Signin.class).setup().get();
		// Each of the three bad inputs fails a local rule; only the fourth reaches the server, and
		// its wrong-password reply is the last toast.
		List<String> rules = rulesThenSend(signin, R.id.username_edit, R.id.password_edit, R.id.signin_button,
				"alice1", "wrong12", "wrong username or password");
		assertEquals(List.of(text(R.string.unametooshort), text(R.string.muststartatchar),
				text(R.string.passwdtooshort), "wrong username or password"), rules);

		// Only the password changes; the name field still holds alice1 from the last attempt.
		type(signin, R.id.password_edit, "secret1");
		signin.findViewById(R.id.signin_button).performClick();
		TestHost.waitFor("Main2", () -> opened(signin, Main2.class));
		// The session cookie is persisted, not only held in memory.
		assertFalse(new PreferencesCookieStore(app).getCookies().isEmpty());
		assertEquals("alice1", savedUser().getUsername());

		// started again with the stored session and user it goes straight on
		Activity again = Robolectric.buildActivity(Signin.class).setup().get();
		// opened is checked right after setup, so the jump to Main2 happens during setup itself.
		assertTrue(opened(again, Main2.class));
	}

	@Test
	public void signupChecksInputThenSignsUp() throws Exception {
		TestHost.signIn("taken1");
		// With no cookie store at all, the screen still signs up and ends with a store that holds
		// cookies.
		MHttpPost.cookieStore = null;
		Activity signup = Robolectric.buildActivity(Signup.class).setup().get();
		List<String> rules = rulesThenSend(signup, R.id.username, R.id.userpasswd, R.id.btn_signup,
				"taken1", "secret1", "this username is taken");
		assertEquals(List.of(text(R.string.unametooshort), text(R.string.muststartatchar),
				text(R.string.passwdtooshort), "this username is taken"), rules);

		// A fresh name, with secret1 still in the password field.
		type(signup, R.id.username, "newbie1");
		signup.findViewById(R.id.btn_signup).performClick();
		TestHost.waitFor("Main2", () -> opened(signup, Main2.class));
		// The signed-up user is held by the application.
		assertEquals("newbie1", app.gettUser().getUsername());
		assertFalse(MHttpPost.cookieStore.getCookies().isEmpty());
	}

	@Test
	public void registrationCodeMakesTheAccount() throws Exception {
		ApiServer.Code code = api.issueCode();
		Activity screen = Robolectric.buildActivity(ScRegisterCode.class,
				new Intent(app, ScRegisterCode.class).putExtra("sn", code.sn())).setup().get();
		type(screen, R.id.password, "secret1");
		// Picks a code that surely differs from the issued one: 111111 if the issued code is
		// 000000, otherwise 000000.
		type(screen, R.id.vercode, "000000".equals(code.code()) ? "111111" : "000000");
		// The confirm view is pressed with raw touch events rather than performClick.
		release(screen.findViewById(R.id.confirm));
		TestHost.waitFor("wrong code", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

		type(screen, R.id.vercode, code.code());
		release(screen.findViewById(R.id.confirm));
		TestHost.waitFor("Main2", () -> opened(screen, Main2.class));
		// The account is created under the sn passed to the screen.
		assertEquals(code.sn(), savedUser().getUsername());
	}

	@Test
	public void passwordResetSignsIn() throws Exception {
		TestHost.signIn("bob123");
		ApiServer.Code code = api.issueCode("bob123");
		Activity screen = Robolectric.buildActivity(ScModifyPassword.class,
				new Intent(app, ScModifyPassword.class).putExtra("sn", "bob123")).setup().get();
		type(screen, R.id.mdverficode, code.code());
		type(screen, R.id.password1, "newpass1");
		type(screen, R.id.password2, "newpass2");
		screen.findViewById(R.id.modifycomfirm).performClick();
		// Mismatched passwords are caught on the screen without sending a request.
		assertEquals(text(R.string.passwdnotequal), ShadowToast.getTextOfLatestToast());

		// had the first been sent, the code would be used up
		type(screen, R.id.password2, "newpass1");
		// a reply that is not the expected JSON is told, and the screen stays
		api.answerOnce("/api_m1/user/mobile/change/password/reset", "{\"ret\":0,\"result\":{}}");
		screen.findViewById(R.id.modifycomfirm).performClick();
		// The unexpected reply is told with errornetwork, and Main2 is not started.
		TestHost.waitFor("the error", () -> text(R.string.errornetwork).equals(TestHost.toast()));
		assertFalse(opened(screen, Main2.class));
		// The second click reaches the real endpoint, so the mocked reply did not use up the code.
		screen.findViewById(R.id.modifycomfirm).performClick();
		TestHost.waitFor("Main2", () -> opened(screen, Main2.class));
		assertEquals("bob123", savedUser().getUsername());
	}

	@Test
	public void signOutAndClearCacheEndTheSession() throws Exception {
		TestHost.signIn("carol1");
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipMenu2 menu = TestHost.tab(main, 4);

		// showLoginout opens a confirmation dialog, which yes() accepts.
		UIHelper.showLoginout(menu);
		yes();
		// Signing out clears the persisted cookies and starts Signin.
		assertTrue(new PreferencesCookieStore(app).getCookies().isEmpty());
		assertEquals(Signin.class.getName(), nextStarted().getComponent().getClassName());

		TestHost.signIn("carol2");
		// A stored chat message under session a1b21 shows whether clearing the cache empties the
		// database.
		MqttChatEntity msg = new MqttChatEntity();
		msg.setFrom("a1");
		msg.setTo("b2");
		msg.setMessage("hi");
		msg.setSessionid("a1b21");
		DBHelper.getInstance(app).saveNote(msg);
		UIHelper.toClearCache(menu);
		yes();
		assertTrue(new PreferencesCookieStore(app).getCookies().isEmpty());
		// After the clear, the session has no first page left, and the app restarts at Welcome.
		assertTrue(DBHelper.getInstance(app).loadFirstPage("a1b21").isEmpty());
		assertEquals(Welcome.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Types the three broken inputs, then the given ones, and returns the toasts shown in order. */
	private List<String> rulesThenSend(Activity screen, int name, int password, int button,
			String goodName, String goodPassword, String reply) throws Exception {
		// A three-letter name, a name starting with a digit, a five-character password, then the
		// given pair; the expected toasts follow this order.
		String[][] inputs = { { "abc", goodPassword }, { "1abcdef", goodPassword }, { goodName, "12345" },
				{ goodName, goodPassword } };
		for (String[] input : inputs) {
			type(screen, name, input[0]);
			type(screen, password, input[1]);
			screen.findViewById(button).performClick();
		}
		// requests go out one after another, so any sent by a rule would answer first
		TestHost.waitFor("the server's msg", () -> ShadowToast.shownToastCount() >= 4
				&& reply.equals(TestHost.toast()));
		List<String> shown = new ArrayList<String>();
		// Every toast the application has shown so far is returned as text, in the order shown.
		for (Toast toast : shadowOf(app).getShownToasts()) {
			shown.add(TestHost.toast(toast));
		}
		return shown;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static void release(View button) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same instant at point (1,1), with no movement in between.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void yes() {
		// Accepts the latest alert dialog, then runs the work its click posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private User savedUser() {
		// Reads back the User serialised under the key "user".
		return (User) ObjSerialization.readObject(app, "user");
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Whether the screen was started from the given one since the last look. */
	private static boolean opened(Activity from, Class<?> screen) {
		// Taking the intent removes it, so the next call sees only later starts, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(screen.getName());
	}
}
