/*
 * Keeps chat messages and sessions in one SQLite database through one shared helper per
 * application. Messages go in with saveNote and come back in pages of ten by descending _id, so
 * loadFirstPage gives the newest page oldest first and loadMoreMsgById then walks back from the
 * smallest id already held. Sessions are upserted by sessionid and listed by the order of their
 * last save. Unread counts and updateReaded work on the message table's isread column.
 */
package com.cn.welraria.greendao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat store: messages and sessions in SQLite.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "welraria-chat.db";
	private static final int PAGE_SIZE = 10;
	private static final String CHAT = "chat_msg";
	private static final String SESSION = "chat_session";

	/**
	 * Only read or replaced inside the synchronized getInstance.
	 */
	private static DBHelper instance;

	private final Context appContext;

	private DBHelper(Context appContext) {
		// The version is passed as 1; raising it runs onUpgrade, which drops both tables and so
		// loses every stored message and session.
		super(appContext, DB_NAME, null, 1);
		this.appContext = appContext;
	}

	/** One per application (a test run brings a new application, and so a new store, per test). */
	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity with the application context, so callers may pass any context of
		// the same application and share one helper.
		if (instance == null || instance.appContext != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTables(db);
		createTables(db);
	}

	private static void createTables(SQLiteDatabase db) {
		// IF NOT EXISTS lets createAllTable run again on a database that already has both tables
		// without error.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " from_code TEXT, to_code TEXT, message TEXT, mode INTEGER, platform TEXT, sessionid TEXT,"
				+ " gossip TEXT, gossipid INTEGER, imagepath TEXT, timestamp TEXT, isread INTEGER, chattype INTEGER)");
		// a session saved again is replaced, and so gets the newest _id
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SESSION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " from_code TEXT, to_code TEXT, sessionid TEXT UNIQUE, gossip TEXT, gossipid INTEGER,"
				+ " sessiontype INTEGER)");
	}

	private static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + CHAT);
		db.execSQL("DROP TABLE IF EXISTS " + SESSION);
	}

	public void createAllTable() {
		createTables(getWritableDatabase());
	}

	public void dropAllTable() {
		// Leaves no tables behind; saveNote throws and the loads fail until createAllTable runs.
		dropTables(getWritableDatabase());
	}

	/** Inserts the message and gives it its new id. */
	public void saveNote(MqttChatEntity note) {
		ContentValues values = new ContentValues();
		values.put("from_code", note.getFrom());
		values.put("to_code", note.getTo());
		values.put("message", note.getMessage());
		values.put("mode", note.getMode());
		values.put("platform", note.getPlatform());
		values.put("sessionid", note.getSessionid());
		values.put("gossip", note.getGossip());
		values.put("gossipid", note.getGossipid());
		values.put("imagepath", note.getImagepath());
		values.put("timestamp", note.getTimestamp());
		values.put("isread", note.getIsread());
		values.put("chattype", note.getChattype());
		// insertOrThrow raises an SQLException instead of returning -1, so the id given to the
		// note is always a real row id.
		note.setId(getWritableDatabase().insertOrThrow(CHAT, null, values));
	}

	/** Keeps one row per session id: saving it again replaces it. */
	public void saveSession(SessionEntity session) {
		ContentValues values = new ContentValues();
		values.put("from_code", session.getFrom());
		values.put("to_code", session.getTo());
		values.put("sessionid", session.getSessionid());
		values.put("gossip", session.getGossip());
		values.put("gossipid", session.getGossipid());
		values.put("sessiontype", session.getSessiontype());
		// A null sessionid never conflicts under the UNIQUE constraint, so each save of such a
		// session adds another row.
		getWritableDatabase().insertWithOnConflict(SESSION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Every session, the one saved last first. */
	public List<SessionEntity> loadAllSession() {
		List<SessionEntity> sessions = new ArrayList<SessionEntity>();
		Cursor c = getReadableDatabase().query(SESSION, null, null, null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				SessionEntity session = new SessionEntity();
				session.setFrom(c.getString(c.getColumnIndexOrThrow("from_code")));
				session.setTo(c.getString(c.getColumnIndexOrThrow("to_code")));
				session.setSessionid(c.getString(c.getColumnIndexOrThrow("sessionid")));
				session.setGossip(c.getString(c.getColumnIndexOrThrow("gossip")));
				session.setGossipid(c.getLong(c.getColumnIndexOrThrow("gossipid")));
				session.setSessiontype(c.getInt(c.getColumnIndexOrThrow("sessiontype")));
				sessions.add(session);
			}
		} finally {
			// Closed in finally so a failed column lookup does not leak the cursor.
			c.close();
		}
		return sessions;
	}

	/** The session's newest page of messages, oldest first. */
	public List<MqttChatEntity> loadFirstPage(String sessionid) {
		List<MqttChatEntity> page = loadMsgs("sessionid = ?", new String[] { sessionid }, PAGE_SIZE);
		// Example: with ids 1 to 25 in a session the query returns 25 down to 16, and reversing
		// gives 16 to 25; loadMoreMsgById with firstId 16 then returns 15 down to 6.
		Collections.reverse(page);
		return page;
	}

	/** The page of the session's messages older than firstId, newest first. */
	public List<MqttChatEntity> loadMoreMsgById(String sessionid, long firstId) {
		// firstId travels as a string argument; the INTEGER affinity of _id makes SQLite compare
		// it as a number.
		return loadMsgs("sessionid = ? AND _id < ?", new String[] { sessionid, String.valueOf(firstId) }, PAGE_SIZE);
	}

	/** The session's newest message, or an empty list. */
	public List<MqttChatEntity> loadLastMsgBySessionid(String sessionid) {
		// The highest _id is the message inserted last, which need not carry the latest timestamp.
		return loadMsgs("sessionid = ?", new String[] { sessionid }, 1);
	}

	/** Messages matching where, newest first. */
	private List<MqttChatEntity> loadMsgs(String where, String[] args, int limit) {
		List<MqttChatEntity> notes = new ArrayList<MqttChatEntity>();
		// The limit goes as a string, as SQLiteDatabase.query takes it.
		Cursor c = getReadableDatabase().query(CHAT, null, where, args, null, null, "_id DESC",
				String.valueOf(limit));
		try {
			while (c.moveToNext()) {
				MqttChatEntity note = new MqttChatEntity();
				note.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				note.setFrom(c.getString(c.getColumnIndexOrThrow("from_code")));
				note.setTo(c.getString(c.getColumnIndexOrThrow("to_code")));
				note.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
				note.setMode(c.getInt(c.getColumnIndexOrThrow("mode")));
				note.setPlatform(c.getString(c.getColumnIndexOrThrow("platform")));
				note.setSessionid(c.getString(c.getColumnIndexOrThrow("sessionid")));
				note.setGossip(c.getString(c.getColumnIndexOrThrow("gossip")));
				note.setGossipid(c.getLong(c.getColumnIndexOrThrow("gossipid")));
				note.setImagepath(c.getString(c.getColumnIndexOrThrow("imagepath")));
				note.setTimestamp(c.getString(c.getColumnIndexOrThrow("timestamp")));
				// Stored as 0 or 1 by saveNote; any non-zero value reads as read.
				note.setIsread(c.getInt(c.getColumnIndexOrThrow("isread")) != 0);
				note.setChattype(c.getInt(c.getColumnIndexOrThrow("chattype")));
				notes.add(note);
			}
		} finally {
			c.close();
		}
		return notes;
	}

	public void deleteNote(Long id) {
		// A null id becomes the text "null", which matches no integer _id, so nothing is deleted.
		getWritableDatabase().delete(CHAT, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Marks every message of the session read. */
	public void updateReaded(String sessionid) {
		ContentValues values = new ContentValues();
		// true is bound as 1; the isread = 0 filter leaves rows already read untouched, and the
		// number of changed rows is not used.
		values.put("isread", true);
		getWritableDatabase().update(CHAT, values, "sessionid = ? AND isread = 0", new String[] { sessionid });
	}

	public long getUnreadCount() {
		// Counted over every session together.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), CHAT, "isread = 0");
	}

	public long getUnreadCountBySessionid(String sessionid) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), CHAT, "sessionid = ? AND isread = 0",
				new String[] { sessionid });
	}
}
