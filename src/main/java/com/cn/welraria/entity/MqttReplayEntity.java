/*
 * Holds one MQTT reply: sender, receiver, text, mode, v_code and timestamp, read from JSON by
 * parse. from, to and message start as empty strings, while v_code and platform start as null.
 */
package com.cn.welraria.entity;

import org.json.JSONObject;

public class MqttReplayEntity {

	private String from = "";
	private long timestamp;
	private String to = "";
	private String message = "";
	private int mode;
	private String v_code;

	public String getV_code() {
		return v_code;
	}

	public void setV_code(String v_code) {
		this.v_code = v_code;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * parse does not read platform and there is no setter, so this returns null.
	 */
	public String getPlatform() {
		return platform;
	}

	private String platform;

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

	public static MqttReplayEntity parse(JSONObject jsobj) {
		MqttReplayEntity mqttreplaymsg = new MqttReplayEntity();
		mqttreplaymsg.from = jsobj.optString("from", "");
		mqttreplaymsg.to = jsobj.optString("to", "");
		mqttreplaymsg.message = jsobj.optString("message", "");
		// An absent mode becomes -1, which sets a missing mode apart from a real mode 0.
		mqttreplaymsg.mode = jsobj.optInt("mode", -1);
		mqttreplaymsg.v_code = jsobj.optString("v_code", "");
		mqttreplaymsg.timestamp = jsobj.optLong("timestamp", 0);
		return mqttreplaymsg;

	}
}
