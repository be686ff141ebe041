package com.cn.welraria.entity;

import org.json.JSONObject;

/**
 * Chat message as received. Its v_code is an int, while MqttReplayEntity keeps v_code as a String.
 */
public class MqttChatEntity extends Entity {

	private String to;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	private int v_code;

	public int getV_code() {
		return v_code;
	}

	private String from;
	private String platform;
	private String timestamp;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the "content" key from the JSON, which is stored in the message field.
	 */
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

	public String getPaltform() {
		return platform;
	}

	private static final long serialVersionUID = 1L;

	public static MqttChatEntity parse(JSONObject myjObject) {
		MqttChatEntity recv = new MqttChatEntity();

		recv.to = myjObject.optString("to", "");
		recv.timestamp = myjObject.optString("timestamp", "");
		// The JSON key is "content", not "message". MqttReplayEntity reads "message" instead.
		recv.message = myjObject.optString("content", "");
		recv.from = myjObject.optString("from", "");
		// A missing mode becomes 0, the same as an explicit 0.
		recv.mode = myjObject.optInt("mode", 0);
		recv.v_code = myjObject.optInt("v_code", 0);
		recv.platform = myjObject.optString("platform", "");

		return recv;
	}

}
