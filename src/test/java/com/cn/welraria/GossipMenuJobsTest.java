/*
 * Exercises the menu tab of Main2 and the Back key under Robolectric against the server from
 * TestHost.up(). The first test seeds chat rows in the local database to check the unread badge,
 * clicks each menu row in turn to check which screen starts, and then checks the market link, the
 * quit dialog and the button that generates gossip. The second test checks that Back closes a
 * plain screen at once, while on Main2 it shows a confirm popup that ClickFilter throttles.
 */
package com.cn.welraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltedex.welraria.R;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.map.MapGossipTravel;
import com.cn.welraria.pub.Feedback;
import com.valdeno.common.ControlApp;
import com.valdeno.util.ClickFilter;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The menu tab of Main2, and Back on the screens. */
@RunWith(RobolectricTestRunner.class)
public class GossipMenuJobsTest {

	@Test
	public void menuRowsOpenTheirScreensAndBadgesCountWhatIsNew() throws Exception {
		TestHost.up();
		TestHost.signIn("amy");
		DBHelper db = DBHelper.getInstance(ControlApp.getApplication());
		// All three messages share session s1, and two of them are unread, so the badge reads 2.
		for (boolean read : new boolean[] { false, false, true }) {
			MqttChatEntity message = new MqttChatEntity();
			message.setSessionid("s1");
			message.setIsread(read);
			db.saveNote(message);
		}
		ActivityController<Main2> shown = Robolectric.buildActivity(Main2.class).setup();
		Main2 main = shown.get();
		GossipMenu2 menu = TestHost.tab(main, 4);
		// poppop and mapmeiriyizhong are static fields of GossipMenu2 and are read without an
		// instance.
		assertEquals("2", GossipMenu2.poppop.getText().toString());
		assertEquals(View.VISIBLE, GossipMenu2.poppop.getVisibility());
		assertEquals(View.VISIBLE, GossipMenu2.mapmeiriyizhong.getVisibility());

		int[] rows = { R.id.ly_sessionlist, R.id.ly_gossip_my, R.id.ly_gossip_myjoin, R.id.ly_feedback,
				R.id.ly_about, R.id.ly_gossip_travel };
		Class<?>[] screens = { TmpSessionList.class, GossipMe.class, GossipMyJoin.class, Feedback.class,
				AboutPage.class, MapGossipTravel.class };
		Intent opened = null;
		// rows and screens are paired by index, and each click is checked against the next started
		// intent.
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			ShadowLooper.idleMainLooper();
			// opened keeps the last intent, the travel map's, which is reused below.
			opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
		// the travel map opened today takes the badge away
		Robolectric.buildActivity(MapGossipTravel.class, opened).setup();
		// Pausing and resuming Main2 makes the menu check the travel-map badge again.
		shown.pause().resume();
		assertEquals(View.GONE, GossipMenu2.mapmeiriyizhong.getVisibility());

		menu.findViewById(R.id.ly_open_market).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + menu.getPackageName(), market.getDataString());

		menu.findViewById(R.id.ly_quit).performClick();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.comfirequit), shadowOf(quit).getTitle().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());

		// the test button publishes each line of raw/randow at a random place
		menu.onGenerateGossip(null);
		// Waits until amy has 10 posts on the server.
		TestHost.waitFor("published", () -> TestHost.mine().length() == 10);
		JSONArray mine = TestHost.mine();
		Set<String> lines = new HashSet<>(), posted = new HashSet<>(), places = new HashSet<>();
		try (InputStream raw = menu.getResources().openRawResource(R.raw.randow)) {
			for (String line : new String(raw.readAllBytes(), "UTF-8").split("\n")) {
				lines.add(line);
			}
		}
		for (int i = 0; i < mine.length(); i++) {
			posted.add(mine.getJSONObject(i).getString("content"));
			places.add(mine.getJSONObject(i).getString("location_gis"));
		}
		// Both sides are sets, so every line of the file was posted and nothing else was, though
		// repeated lines would collapse.
		assertEquals(lines, posted);
		// Ten posts with ten distinct location values means each post went to a different place.
		assertEquals(10, places.size());
	}

	@Test
	public void backClosesAScreenAndMainAsksFirstOncePerInterval() throws Exception {
		TestHost.up();
		TestHost.signIn("amy");
		GossipMyJoin join = Robolectric.buildActivity(GossipMyJoin.class).setup().get();
		join.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(join.isFinishing());

		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		// Clears the throttle so that the first Back counts.
		ClickFilter.resetMultiClick();
		back(main);
		assertTrue(main.getPopupWindow(1).isShowing());
		popupButton(main, R.id.BtnCancel).performClick();
		// Cancel dismisses the popup, after which no popup with id 1 remains.
		assertNull(main.getPopupWindow(1));
		back(main); // within the interval: ignored
		assertNull(main.getPopupWindow(1));
		assertFalse(main.isFinishing());

		// Sleeping 600 ms gets past the throttle interval, so this Back shows the popup again.
		Thread.sleep(600);
		back(main);
		popupButton(main, R.id.BtnOK).performClick();
		assertTrue(main.isFinishing());
		// Confirming finishes Main2 and its nearby child activity too.
		assertTrue(main.getLocalActivityManager().getActivity("nearby").isFinishing());
	}

	private static void back(Main2 main) {
		// Sends a full press, down then up.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static View popupButton(Main2 main, int id) {
		// Looks the button up inside the content view of popup 1.
		return ((ViewGroup) main.getPopupWindow(1).getPopupWindow().getContentView()).findViewById(id);
	}
}
