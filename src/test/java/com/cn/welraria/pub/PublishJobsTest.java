/*
 * Drives the publishing, feedback and about screens under Robolectric against a local API server
 * and MQTT broker set up by TestHost, acting as a user does: clicking, typing and reading toasts.
 * Each test starts signed in under a fresh name, with the nearby list open and empty, so a newly
 * published gossip shows up as that list's only row. Both publishing tests follow the same order:
 * refuse empty text, publish, find the row, check that a reply raises a notification, then check a
 * refusal and an unreachable server on a second screen. That last step stops the server, so it
 * comes last.
 */
package com.cn.welraria.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beltedex.welraria.R;
import com.cn.welraria.AboutPage;
import com.cn.welraria.GossipMenu2;
import com.cn.welraria.GossipNearby;
import com.cn.welraria.GossipTravel;
import com.cn.welraria.TestHost;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.map.MapGossipTravel;
import com.cn.welraria.server.ApiServer;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;

import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 5 of issue 8: publishing near by and while roaming, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	/**
	 * The local server; tests read what it received and stop it so that later requests fail.
	 */
	private ApiServer api;
	/**
	 * Stays open for the whole test; shown() reads its adapter to find the gossip that a screen
	 * publishes.
	 */
	private GossipNearby nearby;

	@Before
	public void setUp() throws Exception {
		api = TestHost.up();
		// The nanoTime suffix gives each test its own name, so nothing tied to an earlier test's
		// name is reused.
		TestHost.signIn("me" + System.nanoTime());
		// Connected before the list is built, because a new gossip reaches the list only over
		// MQTT.
		TestHost.connectMqtt();
		// the nearby list (Main2's first tab), which a new gossip reaches through "updategossip"
		nearby = Robolectric.buildActivity(GossipNearby.class).setup().get();
		// Waiting for the empty-list view means a later count of 1 can only be the new gossip.
		TestHost.waitFor("the empty nearby list", () -> nearby.ly_nodata.isShown());
	}

	@Test
	public void publishesFromTheTravelMap() throws Exception {
		// The map stays open, and its pub button is clicked twice; each click starts a fresh
		// GossipPub for a result.
		MapGossipTravel map = Robolectric.buildActivity(MapGossipTravel.class).setup().get();
		TestHost.click(map, R.string.pub);
		// The intent is taken from the map's shadow, so the screen gets whatever extras the map
		// added.
		GossipPub pub = Robolectric.buildActivity(GossipPub.class,
				shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
		EditText content = pub.findViewById(R.id.et_content);
		TextView counter = pub.findViewById(R.id.tv_clear);

		// The counter shows 160 minus the typed length, spaces included: two spaces give 158, yet
		// the text is still refused as empty.
		content.setText("  ");
		assertEquals("158", counter.getText().toString());
		TestHost.click(pub, R.string.fabiaoneirong);
		assertEquals(pub.getString(R.string.kongfabiao), TestHost.toast());
		// The refusal comes before any request, so no sending dialog was created.
		assertNull("no sending dialog", ShadowDialog.getLatestDialog());
		content.setText("hello around");
		// "hello around" is 12 characters, so 160 - 12 = 148.
		assertEquals("148", counter.getText().toString());
		TestHost.click(pub, R.string.fabiaoneirong);
		// The screen finishes itself once the server accepts the gossip.
		TestHost.waitFor("the screen to close", pub::isFinishing);

		GossipEntity row = shown("hello around");
		// An ordinary publish takes the current location and is not marked as roaming.
		assertEquals(CommValue.currentLocation, row.getLocation_gis());
		assertFalse(row.getIsRoam());
		replyNotifies(row.getGossip_id());

		TestHost.click(map, R.string.pub);
		GossipPub again = Robolectric.buildActivity(GossipPub.class,
				shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
		((EditText) again.findViewById(R.id.et_content)).setText("once more");
		// Runs after the successful publish because it stops the server.
		toldWhenRefusedOrUnreachable(again);
		// The sending dialog shown for the failed attempts is dismissed again rather than left
		// over the screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publishesWhileRoamingAtAPlace() throws Exception {
		ReqMapSendTravelPubEntity place = new ReqMapSendTravelPubEntity();
		// These coordinates lead the stored location_gis, which is checked below as the
		// "31.2,121.5," prefix.
		place.setLatitudeLongitude(31.2, 121.5);
		place.setLocation_name("the bund");
		// toGossipTravel starts GossipTravel from the nearby list, so the intent is read from that
		// activity's shadow.
		UIHelper.toGossipTravel(nearby, place);
		GossipTravel travel = Robolectric.buildActivity(GossipTravel.class,
				shadowOf(nearby).getNextStartedActivity()).setup().get();
		TestHost.click(travel, R.string.gossiproampub);
		GossipTravelPub pub = Robolectric.buildActivity(GossipTravelPub.class,
				shadowOf(travel).getNextStartedActivity()).setup().get();
		EditText content = pub.findViewById(R.id.et_content);

		// With nothing typed at all, the screen gives the same refusal that whitespace gets on the
		// other screen.
		TestHost.click(pub, R.string.fabiaoneirong);
		assertEquals(pub.getString(R.string.kongfabiao), TestHost.toast());
		assertNull("no sending dialog", ShadowDialog.getLatestDialog());
		content.setText("hello from afar");
		// "hello from afar" is 15 characters, so 160 - 15 = 145.
		assertEquals("145", ((TextView) pub.findViewById(R.id.tv_clear)).getText().toString());
		TestHost.click(pub, R.string.fabiaoneirong);
		TestHost.waitFor("the screen to close", pub::isFinishing);

		GossipEntity row = shown("hello from afar");
		// A gossip published at a place is marked as roaming and keeps the place's name.
		assertTrue(row.getIsRoam());
		assertTrue(row.getLocation_gis(), row.getLocation_gis().startsWith("31.2,121.5,"));
		assertEquals("the bund", row.getLocation_Name());
		replyNotifies(row.getGossip_id());

		TestHost.click(travel, R.string.gossiproampub);
		GossipTravelPub again = Robolectric.buildActivity(GossipTravelPub.class,
				shadowOf(travel).getNextStartedActivity()).setup().get();
		((EditText) again.findViewById(R.id.et_content)).setText("once more");
		toldWhenRefusedOrUnreachable(again);

		// Built with no intent, the screen has no place: it shows the toast asserted below and
		// finishes during setup, so this step works with the server already stopped.
		ActivityController<GossipTravelPub> nowhere = Robolectric.buildActivity(GossipTravelPub.class).setup();
		assertEquals("不支持漫游功能", TestHost.toast());
		assertTrue(nowhere.get().isFinishing());
		// Runs the rest of the lifecycle so that the finished activity is torn down.
		nowhere.pause().stop().destroy();
	}

	@Test
	public void sendsFeedbackFromTheMenu() throws Exception {
		GossipMenu2 menu = Robolectric.buildActivity(GossipMenu2.class).setup().get();
		// The feedback row starts Feedback, and its intent is taken from the menu's shadow.
		menu.findViewById(R.id.ly_feedback).performClick();
		Feedback feedback = Robolectric.buildActivity(Feedback.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.username_edit)).setText("a title");
		((EditText) feedback.findViewById(R.id.email_edit)).setText("me@example.org");

		TestHost.click(feedback, R.string.send);
		// Title and email are filled in but the content is empty, so sending is refused before any
		// request.
		assertEquals("反馈内容不能为空", TestHost.toast());
		((EditText) feedback.findViewById(R.id.et_content)).setText("more gossip please");
		// signed out, the server refuses it: the user is told and the screen stays
		MHttpPost.cookieStore.clear();
		TestHost.click(feedback, R.string.send);
		// A refusal from the server is told with the resend string, and nothing is stored.
		TestHost.waitFor("the refusal told", () -> feedback.getString(R.string.resend).equals(TestHost.toast()));
		assertFalse(feedback.isFinishing());
		assertEquals(0, api.feedback().size());
		// Signing in again restores the cookie that the next send needs; the typed fields keep
		// their text.
		TestHost.signIn("me again");
		TestHost.click(feedback, R.string.send);
		TestHost.waitFor("the screen to close", feedback::isFinishing);
		assertEquals("谢谢您提供的宝贵建议...", TestHost.toast());
		assertEquals(1, api.feedback().size());
		// Each feedback is a map of form fields: the content goes in as feedback, the
		// username_edit text as title, the email_edit text as email, plus the app version.
		Map<String, String> sent = api.feedback().get(0);
		assertEquals("more gossip please", sent.get("feedback"));
		assertEquals("a title", sent.get("title"));
		assertEquals("me@example.org", sent.get("email"));
		// The same version "1.0" is checked on the about page below.
		assertEquals("1.0", sent.get("version"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		GossipMenu2 menu = Robolectric.buildActivity(GossipMenu2.class).setup().get();
		menu.findViewById(R.id.ly_about).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The about row starts AboutPage directly.
		assertEquals(AboutPage.class.getName(), intent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutPage.class, intent).setup().get();
		// textView4 holds the suduliaolianxi format string filled in with the version "1.0".
		assertEquals(about.getString(R.string.suduliaolianxi, "1.0"),
				((TextView) about.findViewById(R.id.textView4)).getText().toString());
	}

	/** Signed out, then with the server away: the screen tells the user each time and stays with its text. */
	private void toldWhenRefusedOrUnreachable(Activity screen) throws Exception {
		// Clearing the cookies signs the app out, so the server refuses with its own message,
		// which the screen shows as the toast.
		MHttpPost.cookieStore.clear();
		TestHost.click(screen, R.string.fabiaoneirong);
		TestHost.waitFor("the refusal told", () -> "please sign in".equals(TestHost.toast()));
		// The server is not started again, so this step must be the caller's last use of the
		// server.
		api.stop();
		TestHost.click(screen, R.string.fabiaoneirong);
		// A request that cannot reach the server is told with resend, and the screen keeps its
		// text for another try.
		TestHost.waitFor("the failure told", () -> screen.getString(R.string.resend).equals(TestHost.toast()));
		assertFalse(screen.isFinishing());
	}

	/** Waits until the nearby list shows the gossip with that text, and answers its row. */
	private GossipEntity shown(String content) throws Exception {
		// Polls because the gossip arrives asynchronously over MQTT; the list was empty at setup,
		// so a count of 1 means this gossip.
		TestHost.waitFor("the new gossip in the nearby list", () -> nearby.msgAdapter.getCount() == 1);
		GossipEntity row = nearby.msgAdapter.getItem(0);
		assertEquals(content, row.getContent());
		return row;
	}

	/** A reply another user publishes on the gossip's reply topic reaches the app, which notifies it. */
	private static void replyNotifies(int id) throws Exception {
		// A second client under its own id plays the other user.
		MqttClient other = TestHost.mqttClient("other" + System.nanoTime());
		// The message field holds the inner object serialised to a string rather than as a nested
		// object; for id 7 it is {"gossipid":7,"content":"a reply"} in quotes.
		String reply = new JSONObject().put("mode", 0).put("from", "other").put("message",
				new JSONObject().put("gossipid", id).put("content", "a reply").toString()).toString();
		// Sent at QoS 1 and not retained, on the reply topic for this gossip id.
		other.publish("mobile/gossip_reply/" + id, reply.getBytes("UTF-8"), 1, false);
		other.disconnect();
		NotificationManager notifications = (NotificationManager) ControlApp.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Appending "" turns a missing EXTRA_TEXT into "null" instead of throwing, so
		// notifications without text are simply passed over.
		TestHost.waitFor("the reply's notification", () -> shadowOf(notifications).getAllNotifications().stream()
				.anyMatch(n -> "a reply".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT) + "")));
	}
}
