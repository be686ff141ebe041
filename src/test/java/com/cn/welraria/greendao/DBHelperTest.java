/*
 * Uses the DBHelper singleton the way the chat and session screens do. It covers saving messages
 * per session, loading them in pages, counting unread ones, keeping one row per session id, and
 * clearing the tables. `save` stores a message with fixed sender, receiver and mode, and `texts`
 * joins message texts so whole pages compare as one string. The counts asserted assume the store
 * holds nothing else at the start of each test.
 */
package com.cn.welraria.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat store, used the way the chat and session screens use it. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private DBHelper db;

	@Before
	public void setUp() {
		db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private MqttChatEntity save(String sessionid, String text, boolean read) {
		MqttChatEntity msg = new MqttChatEntity();
		msg.setFrom("a1");
		msg.setTo("b2");
		msg.setMessage(text);
		msg.setMode(2);
		msg.setSessionid(sessionid);
		msg.setIsread(read);
		db.saveNote(msg);
		return msg;
	}

	private static String texts(List<MqttChatEntity> msgs) {
		StringBuilder s = new StringBuilder();
		for (MqttChatEntity msg : msgs) {
			s.append(msg.getMessage()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void pagesLineUpAsTheChatScreenLoadsThem() {
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 25; i++) {
			// Messages of s2 are interleaved so every load must filter by session id.
			save("s1", "m" + i, true);
			save("s2", "other" + i, true);
			expected.add("m" + i);
		}
		// as ChatActivity.initData
		List<MqttChatEntity> shown = new ArrayList<MqttChatEntity>(db.loadFirstPage("s1"));
		assertEquals("m15 m16 m17 m18 m19 m20 m21 m22 m23 m24", texts(shown));
		// The oldest shown id is the cursor for loading older messages.
		long firstId = shown.get(0).getId();
		// as ChatActivity.onRefresh, until nothing older is left
		List<Integer> sizes = new ArrayList<Integer>();
		List<MqttChatEntity> more;
		do {
			// Each call returns up to ten messages older than the id, newest first. Here that is
			// m14 to m5, then m4 to m0, then nothing, giving sizes [10, 5, 0].
			more = db.loadMoreMsgById("s1", firstId);
			if (more.size() > 0) {
				// The last element is the oldest of the page, so it becomes the next cursor.
				firstId = more.get(more.size() - 1).getId();
			}
			for (MqttChatEntity msg : more) {
				// Inserting each at the front turns the newest-first page into the ascending
				// prefix of the list.
				shown.add(0, msg);
			}
			sizes.add(more.size());
		} while (more.size() > 0);
		assertEquals("[10, 5, 0]", sizes.toString());
		assertEquals(String.join(" ", expected), texts(shown));
		// The first element is the session's newest message; a session with no messages yields an
		// empty list.
		assertEquals("m24", db.loadLastMsgBySessionid("s1").get(0).getMessage());
		assertTrue(db.loadLastMsgBySessionid("none").isEmpty());
	}

	@Test
	public void unreadCountsFollowReadingAndDeleting() {
		save("s1", "read", true);
		save("s1", "new1", false);
		MqttChatEntity gone = save("s1", "new2", false);
		save("s2", "new3", false);
		assertEquals(3, db.getUnreadCount());
		assertEquals(2, db.getUnreadCountBySessionid("s1"));

		// Deleting an unread message lowers the count and makes new1 the newest message left.
		db.deleteNote(gone.getId());
		assertEquals(1, db.getUnreadCountBySessionid("s1"));
		assertEquals("new1", db.loadLastMsgBySessionid("s1").get(0).getMessage());

		// Marks only s1 read, so s2's unread message still counts.
		db.updateReaded("s1");
		assertEquals(0, db.getUnreadCountBySessionid("s1"));
		assertEquals(1, db.getUnreadCountBySessionid("s2"));
		assertEquals(1, db.getUnreadCount());
	}

	@Test
	public void oneRowPerSessionNewestFirstUntilCleared() {
		db.saveSession(session("s1", "first topic"));
		db.saveSession(session("s2", "second topic"));
		// Saving s1 again replaces its row and moves it before s2, so there are two rows, not
		// three.
		db.saveSession(session("s1", "first topic again"));

		List<SessionEntity> sessions = db.loadAllSession();
		assertEquals(2, sessions.size());
		assertEquals("s1", sessions.get(0).getSessionid());
		assertEquals("first topic again", sessions.get(0).getGossip());
		assertEquals(7, sessions.get(0).getGossipid());
		assertEquals("s2", sessions.get(1).getSessionid());

		// as the clear-cache action
		save("s1", "m", false);
		// Dropping and recreating the tables empties both messages and sessions.
		db.dropAllTable();
		db.createAllTable();
		assertTrue(db.loadAllSession().isEmpty());
		assertEquals(0, db.getUnreadCount());
	}

	private static SessionEntity session(String sessionid, String gossip) {
		SessionEntity session = new SessionEntity();
		session.setFrom("a1");
		session.setTo("b2");
		session.setSessionid(sessionid);
		session.setGossip(gossip);
		session.setGossipid(7);
		return session;
	}
}
