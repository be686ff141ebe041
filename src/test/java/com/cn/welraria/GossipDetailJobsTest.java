/*
 * Tests GossipDetail through its real entry path. setUp starts the server, signs in an author and
 * a second user placed north of the gossip, and connects the app's MQTT client. Each test posts
 * gossip and comments through TestHost, opens GossipNearby, taps a row to capture the started
 * intent, builds GossipDetail from it and waits for its text. Helpers add one to every adapter
 * index, since both lists have a header row at position 0.
 */
package com.cn.welraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltedex.welraria.R;
import com.cn.welraria.chat.ChatActivity;
import com.cn.welraria.greendao.SessionEntity;
import com.cn.welraria.server.ApiServer;
import com.valdeno.common.ControlApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The gossip detail, opened from a row of the nearby list. */
@RunWith(RobolectricTestRunner.class)
public class GossipDetailJobsTest {

	/**
	 * HERE and NORTH differ only by 0.01 degrees of latitude, about 1.1 km, which is the distance
	 * the detail is expected to show.
	 */
	private static final String HERE = "22.551695,113.924653,0,,,,0,1414678755873";
	private static final String NORTH = "22.561695,113.924653,0,,,,0,1414678755873";

	/**
	 * A body in no expected format, used with answerOnce to make one server call unreadable.
	 */
	private static final String UNREADABLE = "<html>Bad gateway</html>";

	private ApiServer api;
	private String author, authorCode, me;
	private GossipNearby list;
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		api = TestHost.up();
		// System.nanoTime keeps account names unique, so runs do not share users.
		author = TestHost.signInCookie("author" + System.nanoTime());
		// Read right after the author signs in and before the second sign-in; the chat test
		// compares the session target with it.
		authorCode = ControlApp.getApplication().getUserCode();
		me = TestHost.signInCookie("me" + System.nanoTime());
		// Placing this user at NORTH gives a nonzero distance to gossip posted at HERE.
		TestHost.post(me, "/user/update/gis", "gis=" + NORTH);
		// the app's MQTT client, as Main2 starts it, for the replies and likes the detail publishes
		TestHost.connectMqtt();
	}

	@Test
	public void showsTheGossipAndPagesItsComments() throws Exception {
		int id = TestHost.postGossip(author, "the gossip", HERE);
		// Twelve comments: the first page holds ten, and one load more brings the other two.
		for (int i = 1; i <= 12; i++)
			TestHost.post(author, "/post/gossip/comment", "gossip_id=" + id + "&comment=c" + i + "&gis=" + HERE);
		TestHost.post(me, "/take/gossip/attitude", "gossip_id=" + id + "&attitude=yes");

		GossipDetail detail = loaded(open(0));
		assertEquals("the gossip", detail.tv_msg.getText().toString());
		assertEquals("1", detail.like_count.getText().toString());
		assertEquals("12", detail.tweet_commentcount.getText().toString());
		assertEquals("1.1公里", detail.tv_gossip_distance.getText().toString());
		assertEquals("1分钟前", detail.tweet_listitem_date.getText().toString());
		assertEquals(10, detail.lvCommentAdapter.getCount());
		// row joins the floor label and the comment text, so the oldest comment reads "1#c1".
		assertEquals("1#c1", row(detail, 0));

		loadMore(detail);
		TestHost.waitFor("the next page", () -> detail.lvCommentAdapter.getCount() == 12);
		assertEquals("12#c12", row(detail, 11));
	}

	@Test
	public void sendsACommentAndPublishesTheReply() throws Exception {
		int id = TestHost.postGossip(author, "the gossip", HERE);
		GossipDetail detail = loaded(open(0));
		List<String> replies = new CopyOnWriteArrayList<>();
		MqttClient listener = TestHost.mqttClient("listener" + System.nanoTime());
		listener.subscribe("mobile/gossip_reply/" + id, (topic, message) -> replies.add(message.toString()));

		// A whitespace-only reply must send nothing; the single comment counted later proves it.
		detail.editreplay.setText("   ");
		detail.btn_send.performClick();
		detail.editreplay.setText("my reply");
		detail.btn_send.performClick();
		Thread.sleep(1000); // the post is answered by now
		// While this block holds the api monitor, the server's answer to the comment reload waits;
		// the load more tapped meanwhile must not start a second fetch.
		synchronized (api) { // the stand-in answers the reload only after the load more below
			TestHost.waitFor("the post", () -> detail.editreplay.getText().length() == 0);
			loadMore(detail); // scrolled to the end while the comments reload: no second fetch
			ShadowLooper.idleMainLooper();
		}
		TestHost.waitFor("the reloaded comment", () -> detail.lvCommentAdapter.getCount() == 1);
		// Waits 300 ms so any second page that arrived late would show in the count below.
		TestHost.settle(300);
		assertEquals(1, detail.lvCommentAdapter.getCount());
		assertEquals("", detail.editreplay.getText().toString());
		assertEquals("1", detail.tweet_commentcount.getText().toString());
		assertEquals(detail.getString(R.string.commentsuccess), TestHost.toast());
		assertEquals("1#my reply", row(detail, 0));
		TestHost.waitFor("the published reply", () -> !replies.isEmpty());
		assertTrue(replies.get(0), replies.get(0).contains("my reply"));
		listener.disconnect();
	}

	@Test
	public void aCommentNotStoredKeepsItsTextAndTheSendButton() throws Exception {
		int id = TestHost.postGossip(author, "the gossip", HERE);
		GossipDetail detail = loaded(open(0));
		// Only the next comment post gets the unreadable body; the second failure below comes from
		// the server refusing a post on a deleted gossip.
		api.answerOnce("/api_m1/user/mobile/post/gossip/comment", UNREADABLE);
		notStored(detail);
		TestHost.post(author, "/delete/gossip", "gossip_id=" + id); // the post gets ret 2010
		notStored(detail);
	}

	/**
	 * Waits for the send button to reappear, then checks that the text stayed, the count stayed 0
	 * and the error toast showed.
	 */
	private static void notStored(GossipDetail detail) throws Exception {
		detail.editreplay.setText("my reply");
		detail.btn_send.performClick();
		TestHost.waitFor("the send button", () -> detail.btn_send.getVisibility() == View.VISIBLE);
		assertEquals("my reply", detail.editreplay.getText().toString());
		assertEquals("0", detail.tweet_commentcount.getText().toString());
		assertEquals("comment error", TestHost.toast());
	}

	@Test
	public void anUnreadableCommentPageLetsTheListLoadOn() throws Exception {
		int id = TestHost.postGossip(author, "the gossip", HERE);
		GossipDetail detail = loaded(open(0));
		// The unreadable page must still end the load, so the later load more can fetch the new
		// comment.
		api.answerOnce("/api_m1/user/mobile/get/gossip/comment", UNREADABLE);
		loadMore(detail);
		TestHost.waitFor("the load to end", () -> detail.pb_msgdetailloading.getVisibility() == View.GONE);
		TestHost.post(author, "/post/gossip/comment", "gossip_id=" + id + "&comment=c1&gis=" + HERE);
		loadMore(detail);
		TestHost.waitFor("the comment", () -> detail.lvCommentAdapter.getCount() == 1);
	}

	@Test
	public void likesTheGossipOnceAndLikesAComment() throws Exception {
		int id = TestHost.postGossip(author, "the gossip", HERE);
		TestHost.post(author, "/post/gossip/comment", "gossip_id=" + id + "&comment=c1&gis=" + HERE);
		GossipDetail detail = loaded(open(0));

		detail.detail_thumbup.performClick();
		TestHost.waitFor("the like", () -> detail.like_count.getText().toString().equals("1"));
		// The second tap only toasts; the server's count of 1 checked at the end shows no second
		// like was stored.
		detail.detail_thumbup.performClick();
		assertEquals(detail.getString(R.string.alreadythumbup), TestHost.toast());
		// getView builds a fresh row for the first comment, and its thumbup is clicked directly.
		detail.lvCommentAdapter.getView(0, null, detail.mLvComment).findViewById(R.id.thumbup).performClick();
		TestHost.waitFor("the comment's like", () -> TestHost.gossipPage(id).optJSONArray("gossip_comment")
				.optJSONObject(0).optInt("count_like") == 1);
		assertEquals(1, TestHost.gossipPage(id).getJSONObject("gossip").getInt("count_like"));
	}

	@Test
	public void longPressDeletesOwnCommentsAndAnyOnOwnGossip() throws Exception {
		int theirs = TestHost.postGossip(author, "their gossip", HERE);
		TestHost.post(author, "/post/gossip/comment", "gossip_id=" + theirs + "&comment=theirs&gis=" + HERE);
		TestHost.post(me, "/post/gossip/comment", "gossip_id=" + theirs + "&comment=mine&gis=" + HERE);
		GossipDetail detail = loaded(open(0));
		longPress(detail, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		longPress(detail, 1);
		deleted(detail, "theirs");
		assertEquals("1", detail.tweet_commentcount.getText().toString());

		int mine = TestHost.postGossip(me, "my gossip", HERE);
		TestHost.post(author, "/post/gossip/comment", "gossip_id=" + mine + "&comment=theirs&gis=" + HERE);
		// Gossip lists newest first, so index 0 is the gossip just posted; as its author this user
		// may delete the other user's comment.
		GossipDetail own = loaded(open(0));
		longPress(own, 0);
		deleted(own, null);
		assertEquals(0, TestHost.gossipPage(mine).getJSONArray("gossip_comment").length());
	}

	@Test
	public void sharesAndChatsWithTheAuthorButNotOneself() throws Exception {
		TestHost.postGossip(author, "their gossip", HERE);
		GossipDetail detail = loaded(open(0));
		TestHost.click(detail, R.string.share);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the gossip content followed by the host string.
		assertEquals("their gossip" + detail.getString(R.string.host), share.getStringExtra(Intent.EXTRA_TEXT));

		View chat = detail.findViewById(R.id.toChat);
		assertEquals(View.VISIBLE, chat.getVisibility());
		chat.performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		SessionEntity session = (SessionEntity) started.getSerializableExtra(detail.getString(R.string.iNTENTUSEROBJ));
		// The chat opens a session addressed to the gossip author's user code.
		assertEquals(authorCode, session.getTo());

		TestHost.postGossip(me, "my gossip", HERE);
		assertEquals(View.GONE, loaded(open(0)).findViewById(R.id.toChat).getVisibility());
	}

	@Test
	public void aGossipDeletedMeanwhileClosesAndLeavesTheList() throws Exception {
		int id = TestHost.postGossip(author, "soon gone", HERE);
		TestHost.postGossip(author, "stays", HERE);
		// Both rows must be listed before the first-posted gossip is deleted; being older it is
		// row 1, which tap(1) then opens.
		nearby(2);
		TestHost.post(author, "/delete/gossip", "gossip_id=" + id);
		GossipDetail detail = tap(1);
		TestHost.waitFor("the screen to close", detail::isFinishing);
		assertEquals(detail.getString(R.string.alreadydelete), TestHost.toast());
		// Hands the detail's result back to the list as Android would, so the list drops the
		// deleted row.
		shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(1, list.msgAdapter.getCount());
		assertEquals("stays", list.msgAdapter.getItem(0).getContent());
	}

	@Test
	public void openedWithoutAGossipItCloses() {
		// Android neither starts nor resumes a screen that finishes in onCreate
		assertTrue(Robolectric.buildActivity(GossipDetail.class).create().get().isFinishing());
	}

	private static void loadMore(GossipDetail detail) {
		// Tapping the footer goes to LJListView's startLoadMore, the same path as a tap by hand.
		detail.mLvComment.findViewById(R.id.xlistview_footer_content).performClick();
	}

	private static void longPress(GossipDetail detail, int index) {
		// Position index + 1 skips the header row; no view is passed.
		detail.mLvComment.getOnItemLongClickListener().onItemLongClick(detail.mLvComment, null, index + 1, index + 1);
	}

	/** Confirms the delete dialog and waits until only the comment left (if any) shows. */
	private static void deleted(GossipDetail detail, String left) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One row is expected when a comment remains, none otherwise.
		TestHost.waitFor("the deleted row", () -> detail.lvCommentAdapter.getCount() == (left == null ? 0 : 1));
		if (left != null)
			assertEquals("1#" + left, row(detail, 0));
	}

	private static String row(GossipDetail detail, int index) {
		View view = detail.lvCommentAdapter.getView(index, null, detail.mLvComment);
		return ((TextView) view.findViewById(R.id.tv_story)).getText() + ""
				+ ((TextView) view.findViewById(R.id.reply_content)).getText();
	}

	/** Opens the nearby list as the signed-in user and taps its row at index (newest first). */
	private GossipDetail open(int index) throws Exception {
		// Waits for index + 1 rows so the row to tap exists.
		nearby(index + 1);
		return tap(index);
	}

	private void nearby(int rows) throws Exception {
		// Each call builds a new list, replacing the field used by tap and by the result check.
		list = Robolectric.buildActivity(GossipNearby.class).setup().get();
		TestHost.waitFor("the nearby list", () -> list.msgAdapter.getCount() >= rows);
	}

	private GossipDetail tap(int index) {
		list.mListView.performItemClick(null, index + 1, index + 1);
		// The started intent is kept so a test can return the detail's result to this list.
		opened = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(GossipDetail.class, opened).setup().get();
	}

	private static GossipDetail loaded(GossipDetail detail) throws Exception {
		TestHost.waitFor("the gossip", () -> detail.tv_msg.getText().length() > 0);
		return detail;
	}
}
