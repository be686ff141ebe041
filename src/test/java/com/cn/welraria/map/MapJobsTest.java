/*
 * Runs the map screens as a user would, against TestHost's server and MQTT broker. Gossip posted
 * through TestHost must show up as markers on the BaiduMap of MapGossip or MapGossipTravel. Taps
 * on markers, info windows, map points, places and dialog items must then lead to the expected
 * server changes, MQTT messages and started screens. Tests wait on background replies with
 * TestHost.waitFor and settle, and idle the main looper after taps so posted dialog work runs.
 * openTravelMap stores the Main2 controller in `main`, which one test later pauses and resumes.
 * The last test pages through TwoActivity's guide.
 */
package com.cn.welraria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.beltedex.welraria.R;
import com.cn.welraria.GossipDetail;
import com.cn.welraria.GossipMenu2;
import com.cn.welraria.GossipTravel;
import com.cn.welraria.Main2;
import com.cn.welraria.TestHost;
import com.cn.welraria.chat.ChatActivity;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.pub.GossipPub;
import com.cn.welraria.service.LocationSvc;
import com.cn.welraria.slide.MainActivity;
import com.cn.welraria.slide.TwoActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The nearby map, the travel map and the guide, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * Set by openTravelMap and null until it runs.
	 */
	private ActivityController<Main2> main;

	@Test
	public void nearbyMapMarksEachGossipAndOpensItsDetail() throws Exception {
		TestHost.up();
		String mapper = TestHost.signInCookie("mapper");
		// This gis has eight fields; the second gossip's has only two, which the marker check
		// below relies on.
		int bund = TestHost.postGossip(mapper, "on the bund", "31.2,121.5,0,,,,0,1414678755");
		TestHost.postGossip(mapper, "somewhere", "31.2,121.5");

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.toGossipMap(caller);
		MapGossip screen = Robolectric.buildActivity(MapGossip.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		BaiduMap map = mapOf(screen);
		TestHost.waitFor("the gossip markers", () -> map.getMarkers().size() == 3);
		// the fixed marker, then the newest gossip first: a gis not of 8 fields lands on the fixed point
		assertEquals(List.of("39.963175,116.400244", "39.963175,116.400244", "31.2,121.5"), positions(map));

		// Index 2 is the bund gossip at 31.2,121.5.
		map.tapMarker(map.getMarkers().get(2));
		assertEquals("on the bund", map.getInfoWindow().bitmapDescriptor.text);
		map.tapInfoWindow();
		// GossipDetail receives the gossip's id under the iNTENTMSGOBJ key.
		assertEquals(bund, started(screen, GossipDetail.class).getIntExtra(screen.getString(R.string.iNTENTMSGOBJ), 0));
	}

	@Test
	public void travelMapShowsThePinLoadsAroundItAndOffersItsButtons() throws Exception {
		TestHost.up();
		String roamer = TestHost.signInCookie("roamer");
		// Only the gossip near the pin and the Shanghai one are expected at first; Wuhan and Xi'an
		// appear only after tapping near them.
		TestHost.postGossip(roamer, "near the pin and beijing", "39.97,116.35,0,,,,0,1414678755");
		TestHost.postGossip(roamer, "in shanghai", "31.19,121.53,0,,,,0,1414678755");
		TestHost.postGossip(roamer, "in wuhan", "30.5,114.3,0,,,,0,1414678755");
		TestHost.postGossip(roamer, "in xian", "34.27,108.95,0,,,,0,1414678755");

		// Gives the device a fix before openTravelMap starts the location service.
		TestHost.setFix(39.966, 116.346);
		MapGossipTravel screen = Robolectric.buildActivity(MapGossipTravel.class, openTravelMap()).setup().get();
		BaiduMap map = mapOf(screen);
		// Resuming Main2 after the map has opened makes its menu show today's map as viewed.
		main.pause().resume();
		assertEquals(View.GONE, GossipMenu2.mapmeiriyizhong.getVisibility()); // today's map is viewed
		TestHost.waitFor("the gossip around the pin and in the big cities", () -> map.getMarkers().size() == 3);
		// Settling lets late replies land before the marker set is compared.
		TestHost.settle(500);
		// The pin is always the first marker and sits at the fix.
		assertEquals("39.966,116.346", positions(map).get(0));
		assertEquals(Set.of("39.966,116.346", "39.97,116.35", "31.19,121.53"), new HashSet<>(positions(map)));

		// A map tap moves the pin to the tapped point and loads the gossip around it.
		map.tapMap(new LatLng(30.501, 114.301));
		TestHost.waitFor("the gossip around the tap", () -> positions(map).contains("30.5,114.3"));
		assertEquals("30.501,114.301", positions(map).get(0));
		map.tapPoi(new MapPoi("xian", new LatLng(34.271, 108.951)));
		TestHost.waitFor("the gossip around the place", () -> positions(map).contains("34.27,108.95"));
		assertEquals("34.271,108.951", positions(map).get(0));
		TestHost.settle(500);
		// The pin moves instead of being duplicated while gossip markers add up: one pin plus four
		// gossip makes five.
		assertEquals(5, map.getMarkers().size());

		button(screen, R.string.main_home).performClick();
		started(screen, Main2.class);
		// The guide button both shows a popup and starts MainActivity.
		button(screen, R.string.zaozuozhinan).performClick();
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		started(screen, MainActivity.class);
		button(screen, R.string.pub).performClick();
		started(screen, GossipPub.class);
	}

	@Test
	public void travelMapWithoutAFixStartsAtTheDefaultPin() throws Exception {
		TestHost.up();
		TestHost.signIn("lost");
		// Stepped through without visible() so the pin can be checked before any load goes out.
		ActivityController<MapGossipTravel> travel = Robolectric.buildActivity(MapGossipTravel.class, openTravelMap())
				.create().start().postCreate(null).resume();
		MapGossipTravel screen = travel.get();
		// With no fix, the screen warns that GPS is off.
		assertEquals(screen.getString(R.string.notopengps), TestHost.toast());
		BaiduMap map = mapOf(screen);
		// the pin is placed before any load goes out
		while (map.getMarkers().isEmpty())
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(List.of("22.920051,114.020762"), positions(map));
		// Becoming visible lets the loading start.
		travel.visible();

		// with no gossip around, the first reply moves the pin to the fallback point
		TestHost.waitFor("the pin moved", () -> positions(map).contains("22.554468,113.936078"));
		TestHost.settle(500);
		// Only the pin remains, because there is no gossip around.
		assertEquals(1, map.getMarkers().size());
		// a reply that is not JSON still ends the progress
		View progress = screen.findViewById(R.id.pb_myloding);
		progress.setVisibility(View.VISIBLE);
		// Doit is fed a non-JSON body with status 200 directly.
		screen.Doit("<html>busy</html>", 200);
		assertEquals(View.GONE, progress.getVisibility());
		map.tapMarker(map.getMarkers().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The pin's dialog offers two items, publishing and viewing the place.
		assertEquals(2, shadowOf(latestDialog()).getItems().length);
	}

	@Test
	public void travelMapPinAndGossipMarkersOfferTheirActions() throws Exception {
		TestHost.up();
		String author = TestHost.signInCookie("author");
		int gossip = TestHost.postGossip(author, "near the pin", "39.97,116.35,0,,,,0,1414678755");
		TestHost.signIn("roamer");
		// MQTT callbacks add from the client's thread while the test reads, hence copy-on-write
		// lists.
		List<String> heard = new CopyOnWriteArrayList<>();
		MqttClient watcher = TestHost.mqttClient("watcher" + System.nanoTime());
		// Comment notices arrive on a topic per gossip id, and like notices on p2p_chat topics.
		watcher.subscribe("mobile/gossip_reply/#", (topic, message) -> heard.add(topic + " " + message));
		List<String> likes = new CopyOnWriteArrayList<>();
		watcher.subscribe("mobile/p2p_chat/#", (topic, message) -> likes.add(topic));

		TestHost.setFix(39.966, 116.346);
		MapGossipTravel screen = Robolectric.buildActivity(MapGossipTravel.class, openTravelMap()).setup().get();
		BaiduMap map = mapOf(screen);
		// The pin plus the one gossip near it.
		TestHost.waitFor("the gossip marker", () -> map.getMarkers().size() == 2);
		TestHost.settle(500);
		Marker pin = map.getMarkers().get(0), marker = map.getMarkers().get(1);

		// the pin: publishing there (blank text is refused) and viewing that place
		choose(map, pin, null, 0);
		// Empty text is refused with the kongfabiao toast before anything is sent.
		type("");
		assertEquals(screen.getString(R.string.kongfabiao), TestHost.toast());
		choose(map, pin, null, 0);
		type("posted from the map");
		TestHost.waitFor("the publish reply", () -> screen.getString(R.string.seedingsuccess).equals(TestHost.toast()));
		JSONObject mine = TestHost.mine().getJSONObject(0);
		assertEquals("posted from the map", mine.getString("content"));
		// The post's location starts with the pin's coordinates, followed by further fields.
		assertTrue(mine.getString("location_gis").startsWith("39.966,116.346,"));
		choose(map, pin, null, 1);
		assertTravelAt(screen, 39.966);

		// a gossip marker: like, comment (blank text is refused), detail, chat, roaming there
		choose(map, marker, "near the pin", 0);
		// Liking raises count_like on the server and sends exactly one p2p_chat notice.
		TestHost.waitFor("the like", () -> TestHost.gossipPage(gossip).getJSONObject("gossip").optInt("count_like") == 1);
		TestHost.waitFor("the like's notice", () -> likes.size() == 1);
		choose(map, marker, "near the pin", 1);
		type(" ");
		assertEquals(screen.getString(R.string.kongpinglun), TestHost.toast());
		choose(map, marker, "near the pin", 1);
		type("nice spot");
		TestHost.waitFor("the comment published on its reply topic", () -> heard.size() == 1);
		assertTrue(heard.get(0).startsWith("mobile/gossip_reply/" + gossip + " "));
		assertTrue(heard.get(0).contains("nice spot"));
		assertEquals(1, TestHost.gossipPage(gossip).getJSONObject("gossip").getInt("count_comment"));
		choose(map, marker, "near the pin", 2);
		assertEquals(gossip, started(screen, GossipDetail.class).getIntExtra(screen.getString(R.string.iNTENTMSGOBJ), 0));
		choose(map, marker, "near the pin", 3);
		started(screen, ChatActivity.class);
		// a like the server refuses (the gossip is gone) notifies no one
		TestHost.post(author, "/delete/gossip", "gossip_id=" + gossip);
		choose(map, marker, "near the pin", 0);
		TestHost.settle(2000);
		assertEquals(1, likes.size());
		choose(map, marker, "near the pin", 4);
		// Item 4 roams to the gossip's own latitude, 39.97, not the pin's 39.966.
		assertTravelAt(screen, 39.97);
		watcher.disconnect();
	}

	@Test
	public void guidePagesShowAndPageThrough() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showScroll(caller);
		TwoActivity guide = Robolectric.buildActivity(TwoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		ViewFlipper pages = guide.findViewById(R.id.pager);
		Supplier<String> shown = () -> ((TextView) pages.getCurrentView()).getText().toString();
		// Next is found by id and previous by its text, since button searches the view tree by
		// label.
		Button next = guide.findViewById(R.id.ok), previous = button(guide, R.string.back);
		assertEquals(guide.getString(R.string.datouzhengguide), shown.get());
		next.performClick();
		assertEquals(guide.getString(R.string.rentouguide), shown.get());
		next.performClick();
		assertEquals(guide.getString(R.string.mapguidedetail), shown.get());
		// On the last page the next button reads continueBtn; going back restores xiayibu.
		assertEquals(guide.getString(R.string.continueBtn), next.getText().toString());
		previous.performClick();
		assertEquals(guide.getString(R.string.rentouguide), shown.get());
		assertEquals(guide.getString(R.string.xiayibu), next.getText().toString());
		next.performClick();
		next.performClick();
		// One click returns to the last page and the second finishes the guide.
		assertTrue(guide.isFinishing());
	}

	/** With the fix (or none) on the device, Main2 starts MQTT and the location service; its menu opens the map. */
	private Intent openTravelMap() throws Exception {
		main = Robolectric.buildActivity(Main2.class).setup();
		// Waits for the MQTT connection Main2 starts before going on.
		TestHost.waitForMqtt();
		// Creates the service from the intent Main2 queued, so it picks up the fix set by the
		// test, or the lack of one.
		Robolectric.buildService(LocationSvc.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		GossipMenu2 menu = TestHost.tab(main.get(), 4);
		// Today's map flag shows before the map is opened.
		assertEquals(View.VISIBLE, GossipMenu2.mapmeiriyizhong.getVisibility());
		menu.findViewById(R.id.ly_gossip_travel).performClick();
		// Idling lets the menu item's click handler start the travel map.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** Taps the marker (checking its bubble's text), then the bubble when it has one, and chooses an item. */
	private static void choose(BaiduMap map, Marker marker, String bubble, int item) {
		map.tapMarker(marker);
		if (bubble != null) {
			assertEquals(bubble, map.getInfoWindow().bitmapDescriptor.text);
			map.tapInfoWindow();
		}
		// Idling lets the marker's dialog appear before an item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(latestDialog()).clickOnItem(item);
		// Idling runs the chosen item's work before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the text dialog shown and sends it (its negative button). */
	private static void type(String text) {
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started last, checked to be of the class. */
	private static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertTravelAt(Activity screen, double latitude) {
		// GossipTravel receives a ReqMapSendTravelPubEntity under the mapsendtravelpub key,
		// compared to within 1e-9.
		assertEquals(latitude, ((ReqMapSendTravelPubEntity) started(screen, GossipTravel.class).getSerializableExtra(
				screen.getString(R.string.mapsendtravelpub))).getLatitude(), 1e-9);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static BaiduMap mapOf(Activity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Each position is "lat,lng" in double's own text form, for example 39.966 gives "39.966".
	 */
	private static List<String> positions(BaiduMap map) {
		List<String> positions = new ArrayList<>();
		for (Marker marker : map.getMarkers())
			positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		return positions;
	}

	private static Button button(Activity screen, int text) {
		// Breadth-first walk from the decor view that returns the first Button whose text matches,
		// or fails with AssertionError when none does.
		List<View> views = new ArrayList<>(List.of(screen.getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view instanceof Button && ((Button) view).getText().toString().equals(screen.getString(text)))
				return (Button) view;
			if (view instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++)
					views.add(((ViewGroup) view).getChildAt(c));
		}
		throw new AssertionError("no button " + screen.getString(text));
	}
}
