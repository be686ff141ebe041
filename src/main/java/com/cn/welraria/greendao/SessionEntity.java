/*
 * A plain Serializable value for one row of the session table: DBHelper.saveSession writes its
 * fields and loadAllSession fills a new instance for each row. It carries no row id of its own;
 * sessionid is the key the store keeps unique, so two instances with the same sessionid end up as
 * one stored row.
 */
package com.cn.welraria.greendao;

import java.io.Serializable;

/**
 * A chat session: the two users and the gossip they talk about.
 */
public class SessionEntity implements Serializable {

	/**
	 * Fixed so that serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String from;
	private String to;
	private String sessionid;
	private String gossip;
	private long gossipid;
	private int sessiontype;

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

	public int getSessiontype() {
		return sessiontype;
	}

	public void setSessiontype(int sessiontype) {
		this.sessiontype = sessiontype;
	}
}
