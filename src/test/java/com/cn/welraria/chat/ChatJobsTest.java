package com.cn.welraria.chat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltedex.welraria.R;
import com.cn.welraria.Main2;
import com.cn.welraria.TestHost;
import com.cn.welraria.TmpSessionList;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.widget.LJListView;
import com.jj.drag.ChatBigImageShow;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Chat over MQTT as a user runs it, with a second MQTT client playing the other user, "other". */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** What the broker heard: each client's connect, and subscriptions as "client topic". */
	static class BrokerLog extends AbstractInterceptHandler {
		/**
		 * Keyed by client id, so a second connect with the same id replaces the first record; both
		 * collections are concurrent because the broker fills them while the test thread polls
		 * them.
		 */
		final Map<String, InterceptConnectMessage> connects = new ConcurrentHashMap<>();
		/**
		 * Each entry is "clientId topicFilter" and is matched whole by contains.
		 */
		final List<String> subscriptions = new CopyOnWriteArrayList<>();

		@Override
		public String getID() {
			// The id under which the broker knows this handler.
			return "chat-jobs";
		}

		/**
		 * Session errors are ignored; only connects and subscribes matter here.
		 */
		@Override
		public void onSessionLoopError(Throwable error) {
		}

		@Override
		public void onConnect(InterceptConnectMessage msg) {
			connects.put(msg.getClientID(), msg);
		}

		@Override
		public void onSubscribe(InterceptSubscribeMessage msg) {
			subscriptions.add(msg.getClientID() + " " + msg.getTopicFilter());
		}
	}

	/**
	 * A fresh log per test instance, so earlier tests' entries are never seen.
	 */
	private final BrokerLog broker = new BrokerLog();
	private ActivityController<Main2> main;
	private String me;
	/**
	 * Set only once startApp has run; tearDown checks for null.
	 */
	private MqttClient other;
	/** What the app published to the other user. */
	private final BlockingQueue<MqttMessage> toOther = new LinkedBlockingQueue<>();

	/** Signs in, starts the main screen and waits until the app listens for chats; the other user comes online. */
	private void startApp() throws Exception {
		TestHost.up();
		TestHost.watchBroker(broker);
		me = TestHost.signIn("me").getUser_code();
		main = Robolectric.buildActivity(Main2.class).setup();
		// Waiting for the wildcard subscription matters because other publishes with retain off: a
		// message sent before the app subscribes would be lost.
		TestHost.waitFor("the chat subscription", () -> broker.subscriptions.contains(me + " mobile/p2p_chat/+/" + me));
		// The nanoTime suffix gives each test a new client id, since under MQTT a second connect
		// with an id already in use drops the earlier connection.
		other = TestHost.mqttClient("other" + System.nanoTime());
		// The app publishes to other on mobile/p2p_chat/<sender>/<receiver>, so for me "abc" this
		// is mobile/p2p_chat/abc/other.
		other.subscribe("mobile/p2p_chat/" + me + "/other", (topic, msg) -> toOther.add(msg));
	}

	@After
	public void tearDown() throws Exception {
		// Disconnects only a live client, so a test that failed before or during startApp still
		// tears down.
		if (other != null && other.isConnected()) {
			other.disconnect();
		}
	}

	/** Opens the chat with the user about the gossip, as UIHelper.toChat does from a gossip row, the detail or the map. */
	private ActivityController<ChatActivity> openChat(String to, long gossipid) {
		// Main2 is paused because the chat goes in front of it; toChat starts from Main2, so the
		// intent is read from Main2's shadow.
		main.pause();
		UIHelper.toChat(main.get(), me, to, gossipid, "gossip " + gossipid);
		return Robolectric.buildActivity(ChatActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
	}

	/** The app's next message to the other user, read as the other side's MqttCallbackHandler reads it. */
	private MqttChatEntity sentToOther() throws Exception {
		TestHost.waitFor("a message to the other user", () -> !toOther.isEmpty());
		// poll takes the oldest message, so sends are checked in order; the payload is decoded as
		// UTF-8 before parsing.
		return MqttChatEntity.Parse(new String(toOther.poll().getPayload(), UTF_8));
	}

	/** The other user's app sends the chat message to this user. */
	private void fromOther(MqttChatEntity msg) throws Exception {
		// QoS 2 and not retained, as the app's own peer would send it.
		other.publish("mobile/p2p_chat/other/" + me, msg.toString().getBytes(UTF_8), 2, false);
	}

	/** A reply (mode 0) or like (mode 1) about the gossip, packed as ActivityConstants.publish packs it. */
	private void notice(String topic, int mode, String from, JSONObject message) throws Exception {
		// The message field holds a JSON string, not a nested object, and the receiving side
		// unpacks it.
		JSONObject msg = new JSONObject().put("mode", mode).put("from", from).put("to", me)
				.put("message", message.toString()).put("timestamp", CommMethod.getGMTStamp()).put("platform", "mobile_android");
		other.publish(topic, msg.toString().getBytes(UTF_8), 2, false);
	}

	private String session(long gossipid) {
		// The two user codes in ascending order, then the gossip id: for me "abc" and gossip 7,
		// "abc" sorts before "other", giving "abcother7".
		return (me.compareTo("other") < 0 ? me + "other" : "other" + me) + gossipid;
	}

	/** A message about the gossip as ChatActivity builds it. */
	private MqttChatEntity message(String from, String to, String text, long gossipid) {
		MqttChatEntity msg = new MqttChatEntity();
		msg.setFrom(from);
		msg.setTo(to);
		msg.setMessage(text);
		// Mode 2 marks a chat message; replies and likes use 0 and 1 in notice.
		msg.setMode(2);
		msg.setPlatform("android");
		msg.setSessionid(session(gossipid));
		msg.setGossip("gossip " + gossipid);
		msg.setGossipid(gossipid);
		msg.setTimestamp(CommMethod.getGMTStamp());
		return msg;
	}

	private static ListAdapter rows(Activity chat) {
		// The list has header views, so its adapter wraps the message adapter; positions in the
		// wrapped adapter count only messages.
		return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
	}

	private static List<String> shown(Activity chat) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows(chat).getCount(); i++) {
			texts.add(((MqttChatEntity) rows(chat).getItem(i)).getMessage());
		}
		return texts;
	}

	/** The newest page of the session's stored messages. */
	private List<String> stored(DBHelper db, long gossipid) {
		List<String> texts = new ArrayList<>();
		for (MqttChatEntity msg : db.loadFirstPage(session(gossipid))) {
			texts.add(msg.getMessage());
		}
		return texts;
	}

	/** Long-presses the row in the list and picks the context menu's item. */
	private static void contextMenu(Activity chat, int index, int item) {
		ListView list = chat.findViewById(R.id.listview);
		// ListView positions include the headers; setSelection scrolls the row into view, and
		// idling lets layout place it.
		list.setSelection(index + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are indexed from the first visible position: index 11 with one header and
		// first visible position 2 gives child 10.
		View row = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// The menu opens from the row's fl_pressclick part; the tests use item 0 to copy, 1 to
		// share and 2 to delete.
		TestHost.contextMenu(row.findViewById(R.id.fl_pressclick), item);
	}

	@Test
	public void connectsAsTheUserWithTheLastWillAndAgainAfterTheBrokerWasAway() throws Exception {
		startApp();
		// Besides chat, the app subscribes to the slide topic and a topic for the current date.
		TestHost.waitFor("the other subscriptions", () -> broker.subscriptions.contains(me + " mobile/system_all/slide")
				&& broker.subscriptions.contains(me + " mobile/system_a_day/" + UIHelper.getDate()));
		// The app connects with the user code as its client id, so its connect record is found
		// under me.
		InterceptConnectMessage connect = broker.connects.get(me);
		assertTrue(connect.isWillFlag());
		assertEquals("service/checkout/status", connect.getWillTopic());
		// The will is a JSON payload that the broker publishes if the app drops without
		// disconnecting.
		JSONObject will = new JSONObject(new String(connect.getWillMessage(), UTF_8));
		assertEquals(me, will.getString("user_code"));
		assertEquals("offline", will.getString("status"));

		// Stopping the broker cuts the app's connection; notification 3 is the app's
		// lost-connection notice.
		TestHost.stopBroker();
		TestHost.waitFor("the connection lost", () -> !ActivityConstants.isMqttConnect());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE));
		TestHost.waitFor("the connection lost notice", () -> notifications.getNotification(3) != null);
		assertEquals(main.get().getString(R.string.notifyTitle_connectionLost), shadowOf(notifications.getNotification(3)).getContentTitle());
		// a message sent meanwhile asks to be sent again
		ActivityController<ChatActivity> away = openChat("other", 7);
		((EditText) away.get().findViewById(R.id.editreplay)).setText("hello");
		// A send while disconnected is expected to produce the resend toast.
		away.get().findViewById(R.id.btn_send).performClick();
		TestHost.waitFor("the resend toast", () -> away.get().getString(R.string.resend).equals(TestHost.toast()));
		away.pause().stop().destroy();
		TestHost.up();
		main.resume();
		// opening a chat connects again
		openChat("other", 7);
		// Asserted without waitFor, so the reconnect must be complete by the time the chat's setup
		// returns.
		assertTrue(ActivityConstants.isMqttConnect());
	}

	@Test
	public void chatSendsStoresAndShowsTextAndPictures() throws Exception {
		startApp();
		DBHelper db = DBHelper.getInstance(main.get());
		// Eleven read messages, one more than the first page shows, so one is left for
		// pull-to-refresh.
		for (int i = 0; i < 11; i++) {
			MqttChatEntity old = message("other", me, "old " + i, 7);
			old.setIsread(true);
			db.saveNote(old);
		}
		ChatActivity chat = openChat("other", 7).get();
		assertEquals(10, shown(chat).size());
		// pulling down loads the older one
		((LJListView) chat.findViewById(R.id.listview)).onFresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(11, shown(chat).size());
		// The older message loaded by the refresh goes on top, at index 0.
		assertEquals("old 0", shown(chat).get(0));

		// an empty box toasts; the first message the other user gets is the next one
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(chat.getString(R.string.empty), TestHost.toast());

		EditText box = chat.findViewById(R.id.editreplay);
		box.setText("hello");
		chat.findViewById(R.id.btn_send).performClick();
		MqttChatEntity got = sentToOther();
		// The outer entity's message carries a JSON object with the text, the session id and
		// chattype 0 for text.
		JSONObject inner = new JSONObject(got.getMessage());
		assertEquals(2, got.getMode());
		assertEquals(me, got.getFrom());
		assertEquals("other", got.getTo());
		assertEquals("hello", inner.getString("message"));
		assertEquals(session(7), inner.getString("sessionid"));
		assertEquals(0, inner.getInt("chattype"));
		assertTrue(stored(db, 7).contains("hello"));
		// The session just written to comes first in loadAllSession.
		assertEquals(session(7), db.loadAllSession().get(0).getSessionid());
		// Index 11 follows the eleven old messages.
		assertEquals("hello", shown(chat).get(11));
		assertEquals("", box.getText().toString());

		// a picture from the gallery
		File picture = new File(chat.getCacheDir(), "picture.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		((ViewGroup) box.getParent()).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(0, pick.requestCode);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		inner = new JSONObject(sentToOther().getMessage());
		assertEquals(1, inner.getInt("chattype"));
		// A picture picked from a file is sent with its path in imagepath.
		assertEquals(picture.getPath(), inner.getString("imagepath"));
		// Row 12 is the picture, after the 11 old messages and "hello".
		View row = rows(chat).getView(12, null, chat.findViewById(R.id.listview));
		ImageView image = row.findViewById(R.id.iv_chatimage);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		image.performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatBigImageShow.class.getName(), big.getComponent().getClassName());
		ChatBigImageShow shownBig = Robolectric.buildActivity(ChatBigImageShow.class, big).setup().get();
		assertNotNull(((ImageView) shownBig.findViewById(R.id.iv_img)).getDrawable());
		// then one through a content Uri with no file path: that one is sent, shown and enlarged
		ByteArrayOutputStream square = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", square);
		// A content Uri backed only by a registered stream has no file path, so no imagepath is
		// sent.
		Uri content = Uri.parse("content://media/external/images/media/2");
		shadowOf(chat.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(square.toByteArray()));
		((ViewGroup) box.getParent()).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(content));
		inner = new JSONObject(sentToOther().getMessage());
		assertFalse(inner.has("imagepath"));
		row = rows(chat).getView(13, null, chat.findViewById(R.id.listview));
		// Width 40 matches the square written above, so the image was decoded from the stream.
		assertEquals(40, ((ImageView) row.findViewById(R.id.iv_chatimage)).getDrawable().getIntrinsicWidth());
		row.findViewById(R.id.iv_chatimage).performClick();
		shownBig = Robolectric.buildActivity(ChatBigImageShow.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals(40, ((ImageView) shownBig.findViewById(R.id.iv_img)).getDrawable().getIntrinsicHeight());

		// the context menu copies, shares and deletes
		contextMenu(chat, 11, 0);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		contextMenu(chat, 11, 1);
		Intent share = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
		// Delete removes the message from both the list and the store.
		contextMenu(chat, 11, 2);
		assertFalse(shown(chat).contains("hello"));
		assertFalse(stored(db, 7).contains("hello"));

		// a chat with oneself
		ChatActivity self = openChat(me, 8).get();
		((EditText) self.findViewById(R.id.editreplay)).setText("hi me");
		self.findViewById(R.id.btn_send).performClick();
		assertEquals(self.getString(R.string.talktomyself), shown(self).get(0));
	}

	@Test
	public void receivedMessagesShowInTheOpenChatOrNotify() throws Exception {
		startApp();
		DBHelper db = DBHelper.getInstance(main.get());
		ActivityController<ChatActivity> open = openChat("other", 7);
		// only the app's own broadcasts reach the chat; one without a message changes nothing
		assertTrue(shadowOf(open.get().getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
				r.broadcastReceiver instanceof ChatActivity.MessageRecive && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		// A broadcast with no message changes nothing; the idle delivers it before the real
		// message arrives.
		open.get().sendBroadcast(new Intent("com.welraria.chat.recv"));
		shadowOf(Looper.getMainLooper()).idle();
		fromOther(message("other", me, "live", 7));
		TestHost.waitFor("the message shown", () -> shown(open.get()).contains("live"));
		assertTrue(stored(db, 7).contains("live"));
		// A message arriving in the open chat is stored as read.
		assertEquals(0, db.getUnreadCount());
		// Row 0 is "live"; deleting it removes it from the store as well.
		contextMenu(open.get(), 0, 2);
		assertFalse(stored(db, 7).contains("live"));
		open.pause().stop().destroy();
		main.resume();

		// with the chat closed: unread, and a notification that opens the chat
		fromOther(message("other", me, "later", 7));
		NotificationManager manager = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		TestHost.waitFor("the chat notification", () -> notifications.getNotification(2) != null);
		assertEquals(1, db.getUnreadCountBySessionid(session(7)));
		// The notification's saved intent opens the chat, which shows only "later" and marks it
		// read.
		Intent tap = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		main.pause();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, tap).setup();
		assertEquals(List.of("later"), shown(chat.get()));
		assertEquals(0, db.getUnreadCount());
		chat.pause().stop().destroy();
		main.resume();

		// the app's own message is ignored; a like and a reply open the gossip's detail
		fromOther(message(me, "other", "mine", 7));
		// Mode 1 on the chat topic is a like; it raises notification 1.
		notice("mobile/p2p_chat/other/" + me, 1, "other", new JSONObject().put("gossipid", 7).put("attitude", "yes"));
		TestHost.waitFor("the like notification", () -> notifications.getNotification(1) != null);
		assertEquals(List.of("later"), stored(db, 7));
		// Replies arrive on a per-gossip topic, so the app must subscribe to it before the mode 0
		// reply is published.
		ActivityConstants.subscribe(main.get(), "mobile/gossip_reply/7"); // as posting gossip 7 does
		TestHost.waitFor("the reply subscription", () -> broker.subscriptions.contains(me + " mobile/gossip_reply/7"));
		notice("mobile/gossip_reply/7", 0, "other", new JSONObject().put("gossipid", 7).put("content", "nice"));
		TestHost.waitFor("the reply notification", () -> notifications.getNotification(0) != null);
		// Notifications 0 and 1 both open GossipDetail with gossip 7 under the
		// R.string.iNTENTMSGOBJ extra.
		for (int id : new int[] { 0, 1 }) {
			Intent detail = shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
			assertEquals("com.cn.welraria.GossipDetail", detail.getComponent().getClassName());
			assertEquals(7, detail.getIntExtra(main.get().getString(R.string.iNTENTMSGOBJ), 0));
		}
	}

	@Test
	public void sessionsShowLastMessageTimeAndUnreadCount() throws Exception {
		startApp();
		DBHelper db = DBHelper.getInstance(main.get());
		// Two texts on gossip 1 and a base64 PNG on gossip 2, marked as a picture by chattype 1,
		// give three unread in two sessions.
		fromOther(message("other", me, "one", 1));
		MqttChatEntity two = message("other", me, "two", 1);
		fromOther(two);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		MqttChatEntity picture = message("other", me, Base64.getEncoder().encodeToString(png.toByteArray()), 2);
		picture.setChattype(1);
		picture.setImagepath(new File(main.get().getCacheDir(), "from-other.jpg").getPath());
		fromOther(picture);
		TestHost.waitFor("three unread", () -> db.getUnreadCount() == 3);

		// Tab 4 holds the menu whose badge shows the total unread count.
		Activity menu = TestHost.tab(main.get(), 4);
		assertEquals("3", badge(menu));
		menu.findViewById(R.id.ly_sessionlist).performClick();
		main.pause();
		ActivityController<TmpSessionList> sessions = Robolectric.buildActivity(TmpSessionList.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		ListView list = sessions.get().findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		// Row 0 is gossip 2, whose message came last; a picture is shown as R.string.image.
		assertRow(list, 0, "gossip 2", sessions.get().getString(R.string.image), picture.getTimestamp(), "1");
		assertRow(list, 1, "gossip 1", "two", two.getTimestamp(), "2");

		// Position 1 is gossip 1; opening it shows its two messages and marks them read.
		list.performItemClick(null, 1, 1);
		sessions.pause();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(sessions.get()).getNextStartedActivity()).setup();
		assertEquals(List.of("one", "two"), shown(chat.get()));
		// Row 0 is deleted twice, since the second row moves up after the first delete, which
		// empties the session.
		contextMenu(chat.get(), 0, 2);
		contextMenu(chat.get(), 0, 2);
		chat.pause().stop().destroy();
		sessions.resume();
		// The session's unread count is zero, so its bubble is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.paopao).getVisibility());
		// emptied, its row shows no message, also when it reuses the row of the other session
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.new_content)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.new_date)).getText().toString());
		sessions.pause().stop().destroy();
		main.resume();
		// The badge now counts only the picture still unread on gossip 2.
		assertEquals("1", badge(menu));
	}

	private static String badge(Activity menu) {
		TextView badge = menu.findViewById(R.id.poppop);
		// A hidden badge reads as "".
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static void assertRow(ListView list, int position, String gossip, String last, String timestamp, String unread) {
		View row = list.getAdapter().getView(position, null, list);
		// The title is R.string.theme followed by the gossip text, and the date is the timestamp
		// formatted by CommMethod.getStrTime.
		assertEquals(list.getContext().getString(R.string.theme) + gossip, ((TextView) row.findViewById(R.id.new_title)).getText().toString());
		assertEquals(last, ((TextView) row.findViewById(R.id.new_content)).getText().toString());
		assertEquals(CommMethod.getStrTime(timestamp), ((TextView) row.findViewById(R.id.new_date)).getText().toString());
		TextView count = row.findViewById(R.id.paopao);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals(unread, count.getText().toString());
	}
}
