/*
 * Represents one chat message in two JSON shapes. parse reads a flat object with the text under
 * "content", while toString and Parse(String) use an outer object whose "message" value is a
 * nested JSON string. A round trip through toString and then Parse restores mode, from, to,
 * timestamp and platform, but not v_code or the nested fields. getContent and getMessage both read
 * and write the same message field.
 */
package com.cn.welraria.greendao;

import com.cn.welraria.entity.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat message, as received, stored and sent. Its v_code is an int, while MqttReplayEntity keeps
 * v_code as a String.
 */
public class MqttChatEntity extends Entity {

	private String to;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Has no setter, and only parse assigns it; toString does not write it, so it comes back as 0
	 * after a toString and Parse round trip.
	 */
	private int v_code;

	public int getV_code() {
		return v_code;
	}

	private String from;
	private String platform;
	/**
	 * Kept as a string here, whereas MqttReplayEntity stores its timestamp as a long.
	 */
	private String timestamp;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getContent() {
		return message;
	}

	public void setContent(String message) {
		this.message = message;
	}

	private String message;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private int mode;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** The database's id, null until saved. */
	private Long id;
	private String sessionid;
	private String gossip;
	private long gossipid;
	private String imagepath;
	/**
	 * Defaults to false and is not part of either JSON shape.
	 */
	private boolean isread;
	/** 0 text, 1 image (message is then the picture in Base64) */
	private int chattype;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getGossip() {
		return gossip;
	}

	public void setGossip(String gossip) {
		this.gossip = gossip;
	}

	public long getGossipid() {
		return gossipid;
	}

	public void setGossipid(long gossipid) {
		this.gossipid = gossipid;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public boolean getIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Missing keys give "" for strings and 0 for mode and v_code. For example,
	 * {"content":"hi","mode":1} yields message "hi", mode 1 and v_code 0.
	 */
	public static MqttChatEntity parse(JSONObject myjObject) {
		MqttChatEntity recv = new MqttChatEntity();

		recv.to = myjObject.optString("to", "");
		recv.timestamp = myjObject.optString("timestamp", "");
		recv.message = myjObject.optString("content", "");
		recv.from = myjObject.optString("from", "");
		recv.mode = myjObject.optInt("mode", 0);
		recv.v_code = myjObject.optInt("v_code", 0);
		recv.platform = myjObject.optString("platform", "");

		return recv;
	}

	/**
	 * The message as published: mode, from, to, timestamp and platform, with "message" holding
	 * the inner JSON text of message, sessionid, gossip, gossipid, chattype and imagepath.
	 */
	@Override
	public String toString() {
		try {
			JSONObject inner = new JSONObject();
			// org.json's put removes a key when its value is null, so an unset sessionid, gossip
			// or imagepath is left out of the nested object instead of being written as null.
			inner.put("message", message);
			inner.put("sessionid", sessionid);
			inner.put("gossip", gossip);
			inner.put("gossipid", gossipid);
			inner.put("chattype", chattype);
			inner.put("imagepath", imagepath);
			JSONObject outer = new JSONObject();
			outer.put("mode", mode);
			outer.put("from", from);
			outer.put("to", to);
			outer.put("timestamp", timestamp);
			outer.put("platform", platform);
			// Stored as text, so a reader gets a string value that must be parsed a second time.
			outer.put("message", inner.toString());
			return outer.toString();
		} catch (JSONException e) {
			// Rewraps the checked JSONException so that toString keeps Object's signature.
			throw new IllegalStateException(e);
		}
	}

	/** Reads a published message back; message is left as the inner JSON text. */
	public static MqttChatEntity Parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		MqttChatEntity entity = new MqttChatEntity();
		// Without explicit defaults, optInt and optString give 0 and "" for missing keys.
		entity.mode = obj.optInt("mode");
		entity.from = obj.optString("from");
		entity.to = obj.optString("to");
		entity.timestamp = obj.optString("timestamp");
		entity.platform = obj.optString("platform");
		// sessionid, gossip, gossipid, chattype and imagepath stay at their defaults here, because
		// only the outer keys are read.
		entity.message = obj.optString("message");
		return entity;
	}
}
