/*
 * Exercises the gossip list screens under Robolectric against the server that TestHost.up()
 * starts. Each test signs users in, seeds posts and comments over HTTP, builds a screen or a Main2
 * tab, and then waits with TestHost.waitFor, because list loads, likes and deletes finish off the
 * main thread. The helpers row, content, pull and loadMore map adapter indexes to views and drive
 * refresh and paging. Two tests hold the server object's lock so that a refresh and a delete are
 * both pending at once, and then check that the delete still removes the row it was asked for.
 */
package com.cn.welraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.beltedex.welraria.R;
import com.cn.welraria.adapter.GossipMyJoinAdapter;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.greendao.SessionEntity;
import com.cn.welraria.pub.GossipTravelPub;
import com.cn.welraria.pub.GossipPub;
import com.cn.welraria.server.ApiServer;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The gossip lists (tabs of Main2 and their own screens) and the actions on their rows. */
@RunWith(RobolectricTestRunner.class)
public class GossipListJobsTest {

	/**
	 * One location value shared by every TestHost.postGossip call here, so all those posts sit at
	 * the same place.
	 */
	private static final String HERE = "30.0,120.0,0,,,,0,0";

	/**
	 * Posts a roaming gossip at the given latitude with longitude fixed at 120.0 and returns the
	 * new gossip_id from the reply's result object; content goes into the body unencoded, so
	 * callers pass plain words.
	 */
	static int postRoam(String cookie, String content, double lat) throws Exception {
		return TestHost.post(cookie, "/post/gossip/roam", "latitude=" + lat + "&longitude=120.0&content=" + content)
				.getJSONObject("result").getInt("gossip_id");
	}

	/** The row view of an adapter index (the header is the list's position 0). */
	static View row(LJListView list, int index) {
		// Idling first lets pending adapter updates lay out the rows before any child is read.
		ShadowLooper.idleMainLooper();
		// getChildAt counts only visible children, so the index is shifted by one for the header
		// and back by the first visible position; adapter index 1 with nothing scrolled gives
		// child 2.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	static String content(GossipBase screen, int index) {
		// Reads the adapter rather than a view, so it also works for rows scrolled off screen.
		return screen.msgAdapter.getItem(index).getContent();
	}

	/** A finger drawn down the list from its top, as a pull to refresh. */
	static void pull(View list) {
		// DOWN is at y 0, and MOVE and UP are at y 900, all at x 10 and time 0, which is a long
		// downward drag from the top.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 900, 0));
	}

	static void loadMore(Activity screen) {
		// Clicks the footer view directly instead of scrolling to the end.
		screen.findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void nearbyTabLoadsInUpAndDownAndFollowsScopeAndNewGossip() throws Exception {
		TestHost.up();
		String bob = TestHost.signInCookie("bob");
		TestHost.signIn("amy");
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipNearby nearby = (GossipNearby) main.getLocalActivityManager().getActivity("nearby");
		// The first load runs before anything is posted, so the empty-list view must show.
		TestHost.waitFor("first load", () -> nearby.ly_nodata.getVisibility() == View.VISIBLE);

		// Nine posts plus one roaming post make 10 rows on the server; the refresh brings only the
		// newest 8, with the roaming post on top, and the toast reports 8.
		for (int i = 1; i <= 9; i++) {
			TestHost.postGossip(bob, "b" + i, HERE);
		}
		postRoam(bob, "roam", 30.0);
		nearby.mListView.onFresh();
		TestHost.waitFor("in", () -> nearby.msgAdapter.getCount() == 8);
		assertEquals("roam", content(nearby, 0));
		assertEquals(View.INVISIBLE, nearby.ly_nodata.getVisibility());
		assertEquals(nearby.getString(R.string.gengxinleshuju, "8"), TestHost.toast());
		loadMore(nearby);
		// Load more fetches the remaining 2 rows, so the oldest post, b1, ends up last at index 9.
		TestHost.waitFor("down", () -> nearby.msgAdapter.getCount() == 10);
		assertEquals("b1", content(nearby, 9));

		GossipPub pub = Robolectric.buildActivity(GossipPub.class).setup().get();
		((TextView) pub.findViewById(R.id.et_content)).setText("fresh");
		// Publishing from its own screen updates the nearby tab without a manual refresh: one row
		// is added on top and the toast reports 1.
		pub.pubGossip(null);
		TestHost.waitFor("up", () -> nearby.msgAdapter.getCount() == 11);
		assertEquals("fresh", content(nearby, 0));
		assertEquals(nearby.getString(R.string.gengxinleshuju, "1"), TestHost.toast());

		// Menu item FIRST + 2 narrows the scope to roaming posts, and the reload leaves just the
		// one roaming row.
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		TestHost.waitFor("roam only", () -> nearby.msgAdapter.getCount() == 1);
		assertEquals("roam", content(nearby, 0));
	}

	@Test
	public void rowActions() throws Exception {
		TestHost.up();
		String bob = TestHost.signInCookie("bob");
		// The user code is read while bob is signed in, because amy's sign-in below changes it.
		String bobCode = ControlApp.getApplication().getUserCode();
		int theirs = TestHost.postGossip(bob, "theirs", HERE);
		String amy = TestHost.signInCookie("amy");
		TestHost.postGossip(amy, "mine", HERE);
		LinkedBlockingQueue<String> likes = new LinkedBlockingQueue<>();
		MqttClient watcher = TestHost.mqttClient("watcher" + System.nanoTime());
		// The + wildcard matches any sender segment, so whatever the app publishes to bob's chat
		// topic lands in likes.
		watcher.subscribe("mobile/p2p_chat/+/" + bobCode, (topic, m) -> likes.add(new String(m.getPayload(), "UTF-8")));

		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipNearby nearby = (GossipNearby) main.getLocalActivityManager().getActivity("nearby");
		// Amy's own post is newer, so it sits at index 0 and bob's post at index 1.
		TestHost.waitFor("rows", () -> nearby.msgAdapter.getCount() == 2);
		// Waits for the app's MQTT connection so that the like below can publish.
		TestHost.waitForMqtt();
		LJListView list = nearby.mListView;

		// a tap opens the detail
		list.performItemClick(row(list, 1), 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GossipDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(theirs, detail.getIntExtra(nearby.getString(R.string.iNTENTMSGOBJ), 0));

		// like: one more, zan, and the author hears of it
		row(list, 1).findViewById(R.id.thumbup).performClick();
		// The count updates at once; the MQTT notice arrives later, and its message field is
		// itself JSON that carries the gossip id.
		assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.count_like)).getText());
		TestHost.waitFor("like published", () -> !likes.isEmpty());
		JSONObject like = new JSONObject(likes.poll());
		assertEquals(theirs, new JSONObject(like.getString("message")).getInt("gossipid"));
		assertEquals(R.drawable.zan, shadowOf(row(list, 1).findViewById(R.id.thumbup).getBackground()).getCreatedFromResId());
		row(list, 1).findViewById(R.id.thumbup).performClick();
		// A second tap only toasts; the 500 ms poll that returns null shows nothing more was
		// published.
		assertEquals(nearby.getString(R.string.alreadythumb), TestHost.toast());
		ShadowLooper.idleMainLooper();
		assertNull(likes.poll(500, TimeUnit.MILLISECONDS));
		watcher.disconnect();

		// chat with the author, not with oneself
		row(list, 1).findViewById(R.id.toChat).performClick();
		SessionEntity session = (SessionEntity) shadowOf(main).getNextStartedActivity()
				.getSerializableExtra(nearby.getString(R.string.iNTENTUSEROBJ));
		assertEquals(bobCode, session.getTo());
		// Row 0 is amy's own post, so its chat button is hidden.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.toChat).getVisibility());

		// context menu: share, copy, delete
		TestHost.contextMenu(row(list, 1), 1);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("theirs" + nearby.getString(R.string.host), share.getStringExtra(Intent.EXTRA_TEXT));
		TestHost.contextMenu(row(list, 1), 2);
		assertEquals("theirs", ((ClipboardManager) nearby.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText());
		// Deleting bob's post is refused with a toast and both rows stay; deleting her own post
		// leaves only bob's.
		TestHost.contextMenu(row(list, 1), 0);
		TestHost.waitFor("refused", () -> nearby.getString(R.string.nodeletepermission).equals(TestHost.toast()));
		assertEquals(2, nearby.msgAdapter.getCount());
		TestHost.contextMenu(row(list, 0), 0);
		TestHost.waitFor("deleted", () -> nearby.msgAdapter.getCount() == 1);
		assertEquals("theirs", content(nearby, 0));
	}

	@Test
	public void aLikeTheServerDidNotStoreIsTakenBack() throws Exception {
		ApiServer api = TestHost.up();
		String bob = TestHost.signInCookie("bob");
		int theirs = TestHost.postGossip(bob, "theirs", HERE);
		TestHost.signIn("amy");
		TestHost.connectMqtt();
		// Each of the three failures below reverts the like: a reply that is not JSON, a refusal
		// after the gossip was deleted, and no server at all. The row stays in the list
		// throughout, so every call targets row 0.
		GossipNearby nearby = Robolectric.buildActivity(GossipNearby.class).setup().get();
		TestHost.waitFor("rows", () -> nearby.msgAdapter.getCount() == 1);
		api.answerOnce("/api_m1/user/mobile/take/gossip/attitude", "<html>Bad gateway</html>");
		likeTakenBack(nearby);
		TestHost.post(bob, "/delete/gossip", "gossip_id=" + theirs); // the like gets ret 2010
		likeTakenBack(nearby);
		api.stop(); // nothing answers
		likeTakenBack(nearby);
	}

	/**
	 * The attitude is already true right after the click, before any reply; the reverted state
	 * puts the count back to 0 and the icon back to zanno, which lets the next call like again.
	 */
	private static void likeTakenBack(GossipBase list) throws Exception {
		row(list.mListView, 0).findViewById(R.id.thumbup).performClick();
		assertTrue(list.msgAdapter.getItem(0).getAttitude());
		TestHost.waitFor("the like taken back", () -> !list.msgAdapter.getItem(0).getAttitude());
		assertEquals("0", ((TextView) row(list.mListView, 0).findViewById(R.id.count_like)).getText());
		assertEquals(R.drawable.zanno, shadowOf(row(list.mListView, 0).findViewById(R.id.thumbup).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void deletesOneRowAtATimeAndTheRightOneWhateverArrivesMeanwhile() throws Exception {
		ApiServer api = TestHost.up();
		String amy = TestHost.signInCookie("amy");
		TestHost.postGossip(amy, "a", HERE);
		TestHost.postGossip(amy, "b", HERE);
		GossipNearby nearby = Robolectric.buildActivity(GossipNearby.class).setup().get();
		TestHost.waitFor("rows", () -> nearby.msgAdapter.getCount() == 2);
		// Rows b (newest, index 0) and a are captured as views before either delete.
		View b = row(nearby.mListView, 0), a = row(nearby.mListView, 1);
		TestHost.contextMenu(b, 0);
		TestHost.contextMenu(a, 0); // before the first is answered: refused
		// Only b goes; the pause after it gives a second, wrongly accepted delete time to land,
		// and then both the list and the server's own list still hold a.
		TestHost.waitFor("b deleted", () -> nearby.msgAdapter.getCount() == 1);
		TestHost.settle(300);
		assertEquals("a", content(nearby, 0));
		assertEquals("a", TestHost.mine().getJSONObject(0).getString("content"));

		// c exists only on the server until the refresh, and a is now at index 0.
		TestHost.postGossip(amy, "c", HERE);
		a = row(nearby.mListView, 0);
		synchronized (api) { // the stand-in answers after both are asked: the refresh, then the delete
			nearby.mListView.onFresh();
			ShadowLooper.idleMainLooper();
			Thread.sleep(300);
			TestHost.contextMenu(a, 0);
		}
		// The refresh reply puts c above a, so the delete has to remove a by its gossip rather
		// than by the index it was asked at.
		TestHost.waitFor("only c", () -> nearby.msgAdapter.getCount() == 1 && content(nearby, 0).equals("c"));
	}

	@Test
	public void hotTabOrdersByLikesAndEachLoadReplacesTheList() throws Exception {
		TestHost.up();
		String bob = TestHost.signInCookie("bob");
		TestHost.postGossip(bob, "quiet", HERE);
		// loved gets two likes (carl and dan), liked gets one (carl) and quiet gets none, which
		// gives the expected order loved, liked, quiet.
		int liked = TestHost.postGossip(bob, "liked", HERE), loved = TestHost.postGossip(bob, "loved", HERE);
		for (String fan : new String[] { "carl", "dan" }) {
			String cookie = TestHost.signInCookie(fan);
			TestHost.post(cookie, "/take/gossip/attitude", "attitude=yes&gossip_id=" + loved);
			if (fan.equals("carl")) {
				TestHost.post(cookie, "/take/gossip/attitude", "attitude=yes&gossip_id=" + liked);
			}
		}
		String amy = TestHost.signInCookie("amy");
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipMainBase hot = TestHost.tab(main, 1);
		assertTrue(hot instanceof GossipHot);
		TestHost.waitFor("hot", () -> hot.msgAdapter.getCount() == 3);
		assertEquals("loved liked quiet", content(hot, 0) + " " + content(hot, 1) + " " + content(hot, 2));

		TestHost.postGossip(amy, "new", HERE);
		// Reselecting the tab reloads it. The wait allows 4 or more rows, then idling and
		// asserting exactly 4 shows the load replaced the list; appending would have given 7.
		TestHost.tab(main, 1);
		TestHost.waitFor("again", () -> hot.msgAdapter.getCount() >= 4);
		ShadowLooper.idleMainLooper();
		assertEquals(4, hot.msgAdapter.getCount());
		// With no likes, the new post sorts below liked and ahead of the older quiet post.
		assertEquals("new", content(hot, 2));
	}

	@Test
	public void topPostTabPagesByLastTsAndShowsCommentTimes() throws Exception {
		TestHost.up();
		String amy = TestHost.signInCookie("amy");
		for (int i = 1; i <= 21; i++) {
			// Each of the 21 posts gets a comment; the roaming one is posted and commented last,
			// so it leads the list and the first page holds 20.
			int id = i < 21 ? TestHost.postGossip(amy, "g" + i, HERE) : postRoam(amy, "roam", 30.0);
			TestHost.post(amy, "/post/gossip/comment", "comment=c&gis=&location_name=&gossip_id=" + id);
		}
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipMainBase top = TestHost.tab(main, 2);
		TestHost.waitFor("in", () -> top.msgAdapter.getCount() == 20);
		assertEquals("roam", content(top, 0));
		View roam = row(top.mListView, 0);
		assertEquals(top.getString(R.string.manyoutie), ((TextView) roam.findViewById(R.id.travel)).getText());
		assertEquals(View.VISIBLE, roam.findViewById(R.id.travel).getVisibility());
		String commented = new SimpleDateFormat("HH:mm").format(new Date(
				top.msgAdapter.getItem(0).comment_date * 1000));
		assertEquals(commented, ((TextView) roam.findViewById(R.id.pubtime)).getText());
		// The travel label shows only on roaming rows.
		assertEquals(View.GONE, row(top.mListView, 1).findViewById(R.id.travel).getVisibility());

		loadMore(top);
		TestHost.waitFor("down", () -> top.msgAdapter.getCount() == 21);
		// The second page brings the one row left, g1, the first one commented.
		assertEquals("g1", content(top, 20));

		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		TestHost.waitFor("roam only", () -> top.msgAdapter.getCount() == 1);
		assertEquals("roam", content(top, 0));
		// Deleting the only roaming row from the filtered list empties it.
		TestHost.contextMenu(row(top.mListView, 0), 0);
		TestHost.waitFor("deleted", () -> top.msgAdapter.getCount() == 0);
	}

	@Test
	public void myGossipAsTabAndAsScreenPagesOwnRowsBySeven() throws Exception {
		TestHost.up();
		// Bob's post must never appear among amy's own rows.
		TestHost.postGossip(TestHost.signInCookie("bob"), "theirs", HERE);
		String amy = TestHost.signInCookie("amy");
		for (int i = 1; i <= 9; i++) {
			TestHost.postGossip(amy, "m" + i, HERE);
		}
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		GossipMainBase me = TestHost.tab(main, 3);
		assertTrue(me instanceof GossipMainMe);
		// Pages hold 7 rows, newest first: 7 rows, then the last 2 on load more, with m1 at index
		// 8.
		TestHost.waitFor("tab", () -> me.msgAdapter.getCount() == 7);
		assertEquals("m9", content(me, 0));
		loadMore(me);
		TestHost.waitFor("tab down", () -> me.msgAdapter.getCount() == 9);
		assertEquals("m1", content(me, 8));
		refreshThenLoadMore(me);

		// The same list also opens as its own screen from the menu tab's row, and it pages the
		// same way.
		TestHost.tab(main, 4).findViewById(R.id.ly_gossip_my).performClick();
		GossipMe screen = Robolectric.buildActivity(GossipMe.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TestHost.waitFor("screen", () -> screen.msgAdapter.getCount() == 7);
		loadMore(screen);
		TestHost.waitFor("screen down", () -> screen.msgAdapter.getCount() == 9);
		assertEquals("m1", content(screen, 8));
		refreshThenLoadMore(screen);
	}

	/** A load more asked for before a refresh's reply adds nothing: the refresh's 7 rows replace the 9. */
	private static void refreshThenLoadMore(GossipBase screen) throws Exception {
		screen.mListView.onFresh();
		loadMore(screen);
		// Waits for any change from 9, then pauses so a late load-more reply would have time to
		// show before the count is checked.
		TestHost.waitFor("the refresh", () -> screen.msgAdapter.getCount() != 9);
		TestHost.settle(300);
		assertEquals(7, screen.msgAdapter.getCount());
	}

	@Test
	public void myJoinedLoadsInUpAndDownAndActsOnItsRows() throws Exception {
		ApiServer api = TestHost.up();
		String bob = TestHost.signInCookie("bob");
		String bobCode = ControlApp.getApplication().getUserCode();
		String amy = TestHost.signInCookie("amy");
		// Amy's post is the first on a fresh server, and the comments go on posts 1 to 17, so her
		// joined list holds ids 17 down to 1.
		int mine = TestHost.postGossip(amy, "mine", HERE);
		for (int i = 2; i <= 19; i++) {
			TestHost.postGossip(bob, "b" + i, HERE);
		}
		for (int id = 1; id <= 17; id++) {
			TestHost.post(amy, "/post/gossip/comment", "comment=c&gis=&location_name=&gossip_id=" + id);
		}
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		TestHost.tab(main, 4).findViewById(R.id.ly_gossip_myjoin).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		GossipMyJoin join = Robolectric.buildActivity(GossipMyJoin.class, open).setup().get();
		GossipMyJoinAdapter rows = joined(join);
		TestHost.waitFor("in", () -> rows.getCount() > 0);
		ShadowLooper.idleMainLooper();
		// The first page holds ids 17 down to 3, which is 15 rows.
		assertEquals(newestFirst(17, 3), ids(rows));
		loadMore(join);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // it loads more after 100 ms
		TestHost.waitFor("down", () -> rows.getCount() == 17);
		assertEquals(newestFirst(17, 1), ids(rows));
		TestHost.post(amy, "/post/gossip/comment", "comment=c&gis=&location_name=&gossip_id=18");
		TestHost.post(amy, "/post/gossip/comment", "comment=c&gis=&location_name=&gossip_id=19");
		join.mListView.onFresh();
		// Commenting on 18 and 19 and then refreshing adds both on top, giving 19 rows.
		TestHost.waitFor("up", () -> rows.getCount() == 19);
		assertEquals(newestFirst(19, 1), ids(rows));
		// a load more after the pull goes on below the oldest row: nothing older is left
		loadMore(join);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View loading = join.findViewById(R.id.xlistview_footer_progressbar);
		// A hidden progress bar marks the end of that load, after which the ids must be unchanged.
		TestHost.waitFor("down again", () -> loading.getVisibility() == View.GONE);
		assertEquals(newestFirst(19, 1), ids(rows));

		int own = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			// Finds the adapter index of amy's own post for the delete below.
			own = rows.getItem(i).getGossip_id() == mine ? i : own;
		}
		// Position 1 is adapter index 0 plus the header, the row of gossip 19, which is bob's.
		join.mListView.performItemClick(row(join.mListView, 0), 1, 0);
		assertEquals(19, shadowOf(join).getNextStartedActivity()
				.getIntExtra(join.getString(R.string.iNTENTMSGOBJ), 0));
		row(join.mListView, 0).findViewById(R.id.toChat).performClick();
		SessionEntity session = (SessionEntity) shadowOf(join).getNextStartedActivity()
				.getSerializableExtra(join.getString(R.string.iNTENTUSEROBJ));
		assertEquals(bobCode, session.getTo());
		assertEquals(19, session.getGossipid());
		// Scrolls amy's row into view, since row() reads only visible children.
		join.mListView.setSelection(own + 1);
		TestHost.contextMenu(row(join.mListView, own), 0);
		TestHost.waitFor("deleted", () -> rows.getCount() == 18);

		// opened again, it shows the same rows
		GossipMyJoin again = Robolectric.buildActivity(GossipMyJoin.class, open).setup().get();
		TestHost.waitFor("in again", () -> joined(again).getCount() > 0);
		ShadowLooper.idleMainLooper();
		// A fresh screen loads a first page of 15 of the 18 rows that remain.
		assertEquals(15, joined(again).getCount());

		// a delete answered after a refresh that put a row above it still takes its own row
		int top = TestHost.postGossip(amy, "top", HERE);
		TestHost.post(amy, "/post/gossip/comment", "comment=c&gis=&location_name=&gossip_id=" + top);
		again.mListView.onFresh();
		TestHost.waitFor("top", () -> joined(again).getItem(0).getGossip_id() == top);
		TestHost.post(amy, "/post/gossip/comment", "comment=c&gis=&location_name=&gossip_id="
				+ TestHost.postGossip(bob, "newer", HERE));
		// Captures the view of top while it is row 0; the refresh below puts newer above it, and
		// the delete must still remove top.
		View row = row(again.mListView, 0);
		synchronized (api) { // the stand-in answers after both are asked: the refresh, then the delete
			again.mListView.onFresh();
			ShadowLooper.idleMainLooper();
			Thread.sleep(300);
			TestHost.contextMenu(row, 0);
		}
		TestHost.waitFor("top deleted", () -> !ids(joined(again)).contains(top)
				&& joined(again).getItem(0).getContent().equals("newer"));
	}

	/**
	 * Gossip ids in adapter order, for comparing whole pages at once.
	 */
	private static List<Integer> ids(GossipMyJoinAdapter rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add(rows.getItem(i).getGossip_id());
		}
		return ids;
	}

	/**
	 * Counts down inclusively; newestFirst(17, 3) gives 17, 16, ..., 3, which is 15 ids.
	 */
	private static List<Integer> newestFirst(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = from; id >= to; id--) {
			ids.add(id);
		}
		return ids;
	}

	static GossipMyJoinAdapter joined(GossipMyJoin join) {
		// The header makes the list wrap its adapter in a HeaderViewListAdapter, so the joined
		// adapter has to be unwrapped.
		return (GossipMyJoinAdapter) ((HeaderViewListAdapter) join.mListView.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void roamingListAtAPlaceLoadsAroundItAndPublishesThere() throws Exception {
		TestHost.up();
		String bob = TestHost.signInCookie("bob");
		for (int i = 1; i <= 9; i++) {
			postRoam(bob, "r" + i, 30.0);
		}
		// The post at latitude 40.0 lies away from the place used below and never shows in its
		// list.
		postRoam(bob, "far", 40.0);
		String amy = TestHost.signInCookie("amy");
		ReqMapSendTravelPubEntity place = new ReqMapSendTravelPubEntity();
		place.setLatitudeLongitude(30.01, 120.0);
		Context app = ControlApp.getApplication();
		Intent at = new Intent(app, GossipTravel.class).putExtra(app.getString(R.string.mapsendtravelpub), place);
		GossipTravel travel = Robolectric.buildActivity(GossipTravel.class, at).setup().get();
		// The place at latitude 30.01 is near the nine posts at 30.0; the first page holds 8 of
		// them, r9 to r2, and load more adds r1.
		TestHost.waitFor("in", () -> travel.msgAdapter.getCount() == 8);
		assertEquals("r9", content(travel, 0));
		loadMore(travel);
		TestHost.waitFor("down", () -> travel.msgAdapter.getCount() == 9);
		assertEquals("r1", content(travel, 8));
		postRoam(amy, "new", 30.0);
		travel.mListView.onFresh();
		TestHost.waitFor("up", () -> travel.msgAdapter.getCount() == 10);
		assertEquals("new", content(travel, 0));

		travel.toPubGossip(null);
		Intent pub = shadowOf(travel).getNextStartedActivity();
		assertEquals(GossipTravelPub.class.getName(), pub.getComponent().getClassName());
		// The publish screen receives the same place, with latitude 30.01.
		assertEquals(30.01, ((ReqMapSendTravelPubEntity) pub.getSerializableExtra(
				app.getString(R.string.mapsendtravelpub))).getLatitude(), 0);

		// Built without a place, the screen only toasts, and neither a pull nor load more fetches
		// any rows.
		GossipTravel nowhere = Robolectric.buildActivity(GossipTravel.class).setup().get();
		assertEquals("不支持漫游功能", TestHost.toast());
		pull(nowhere.mListView);
		loadMore(nowhere);
		TestHost.settle(300);
		assertEquals(0, nowhere.msgAdapter.getCount());
	}
}
