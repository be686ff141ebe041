package com.cn.welraria.greendao;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message, as stored and as sent over MQTT.
 */
public class MqttChatEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String from;
	private String to;
	private String message;
	private int mode;
	private String platform;
	private String sessionid;
	private String gossip;
	private long gossipid;
	private String imagepath;
	private String timestamp;
	private boolean isread;
	/** 0 text, 1 image (message is then the picture in Base64) */
	private int chattype;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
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

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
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

	/**
	 * The message as published: mode, from, to, timestamp and platform, with "message" holding
	 * the inner JSON text of message, sessionid, gossip, gossipid, chattype and imagepath.
	 */
	@Override
	public String toString() {
		try {
			JSONObject inner = new JSONObject();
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
			outer.put("message", inner.toString());
			return outer.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a published message back; message is left as the inner JSON text. */
	public static MqttChatEntity Parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		MqttChatEntity entity = new MqttChatEntity();
		entity.mode = obj.optInt("mode");
		entity.from = obj.optString("from");
		entity.to = obj.optString("to");
		entity.timestamp = obj.optString("timestamp");
		entity.platform = obj.optString("platform");
		entity.message = obj.optString("message");
		return entity;
	}
}
