package com.cn.welraria.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;

import com.beltedex.welraria.R;
import com.cn.welraria.GossipMenu2;
import com.cn.welraria.Main2;
import com.cn.welraria.TestHost;
import com.cn.welraria.server.ApiServer;
import com.cn.welraria.user.Welcome;
import com.valdeno.common.ControlApp;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The update check at start and from the menu, and the download it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	private final ControlApp app = ControlApp.getApplication();
	private ApiServer api;
	private Intent install;

	@Before
	public void setUp() throws Exception {
		api = TestHost.up();
		TestHost.signIn("dave12");
	}

	@Test
	public void startWithSessionChecksForUpdate() throws Exception {
		TestHost.setFix(22.54, 114.06);
		Robolectric.buildActivity(Welcome.class).setup();
		// latest: on to Main2 once the location is posted (the client reports every second)
		Callable<Boolean> main2 = () -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return started(Main2.class.getName());
		};
		TestHost.waitFor("Main2", main2);
		// an update reply that is no JSON and a location reply that refuses let the user in too
		api.answerOnce("/api_m1/app/check/update", "<html>busy</html>");
		api.answerOnce("/api_m1/user/mobile/user/update/gis", "{\"ret\":1000,\"msg\":\"server error\"}");
		Robolectric.buildActivity(Welcome.class).setup();
		TestHost.waitFor("Main2", main2);

		for (boolean forced : new boolean[] { false, true }) {
			api.setLatestVersion("2.0", forced);
			yesStartsTheUpdate(() -> Robolectric.buildActivity(Welcome.class).setup(), forced);
		}
	}

	@Test
	public void menuVersionRowUpdatesTheApp() throws Exception {
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipMenu2 menu = TestHost.tab(main, 4);
		View version = menu.findViewById(R.id.ly_version_name);

		version.performClick();
		TestHost.waitFor("already latest", () -> app.getString(R.string.alreadylatest).equals(TestHost.toast()));

		api.setLatestVersion("2.0", false);
		yesStartsTheUpdate(version::performClick, false);
		api.setLatestVersion("2.0", true);
		Intent update = yesStartsTheUpdate(version::performClick, true);

		// the download: progress in the notification, then the file handed to the installer, under
		// the rule a device keeps for apps since Android 7 (no file:// Uri leaves the app)
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		try {
			UpdateService service = Robolectric.buildService(UpdateService.class, update).create().get();
			service.onStartCommand(update, 0, 1);
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(R.layout.update_notification_item,
					shadowOf(notifications).getNotification(1).contentView.getLayoutId());
			TestHost.waitFor("the installer", () -> started(Intent.ACTION_VIEW));
			assertEquals(0, shadowOf(notifications).size());
		} finally {
			ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
		}
		// read as the installer reads it (left open: closing needs java.io opened to Robolectric)
		InputStream apk = app.getContentResolver().openInputStream(install.getData());
		assertEquals(("welraria 2.0 package\n").repeat(200), new String(apk.readAllBytes(), "UTF-8"));
	}

	/**
	 * Runs the check, waits for the update dialog (forced: no way back), answers yes and returns
	 * the service's start.
	 */
	private Intent yesStartsTheUpdate(Runnable check, boolean forced) throws Exception {
		ShadowAlertDialog.reset();
		check.run();
		TestHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(forced, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
		if (forced) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(dialog.isShowing());
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null
				&& !service.getComponent().getClassName().equals(UpdateService.class.getName())) {
		}
		assertNotNull(service);
		return service;
	}

	/** Whether an activity of that class or action was started since the last look. */
	private boolean started(String what) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (what.equals(next.getAction()) || next.getComponent() != null
					&& what.equals(next.getComponent().getClassName())) {
				install = next;
				return true;
			}
		}
		return false;
	}
}
