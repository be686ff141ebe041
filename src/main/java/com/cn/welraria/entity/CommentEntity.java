/*
 * Holds one comment on a gossip as counters, author, location, text, id, date and an attitude
 * flag, filled from a JSON object by parse. parse writes every field at once, while the getters
 * and setters read or replace one field each. Each key read from JSON falls back to 0, an empty
 * string or false when it is absent, so a missing key never makes parsing fail.
 */
package com.cn.welraria.entity;

import com.cn.welraria.comm.LogUtils;

import org.json.JSONObject;

/**
 * 评论实体<br>
 * 
 */
public class CommentEntity extends Entity {

	public final static int CLIENT_MOBILE = 2;// 手机端
	public final static int CLIENT_ANDROID = 3;// Android端
	public final static int CLIENT_WINDOWS_PHONE = 5;// WP端
	public final static int CLIENT_IPHONE = 4;// IPhone端

	private int count_bookmark;

	/**
	 * Returns false unless parse read a true attitude or setAttitude changed it.
	 */
	public boolean getAttitude() {
		return attitude;
	}

	public void setAttitude(boolean attitude) {
		this.attitude = attitude;
	}

	private boolean attitude;

	public int getCountbookmark() {
		return count_bookmark;
	}

	public void setCountbookmark(int count_bookmark) {
		this.count_bookmark = count_bookmark;
	}

	public int getCountread() {
		return count_read;
	}

	public void setCountread(int count_read) {
		this.count_read = count_read;
	}

	public int getCountdislike() {
		return count_dislike;
	}

	public void setCountdislike(int comment_count_dislike) {
		this.count_dislike = comment_count_dislike;
	}

	public int getCountlike() {
		return count_like;
	}

	public void setCountlike(int count_like) {
		this.count_like = count_like;
	}

	public int getGossipId() {
		return gossip_id;
	}

	public void setGossipId(int gossipid) {
		this.gossip_id = gossipid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsercode() {
		return user_code;
	}

	public void setUsercode(String usercode) {
		this.user_code = usercode;
	}

	public String getLocationgis() {
		return location_gis;
	}

	public void setLocationgis(String locationgis) {
		this.location_gis = locationgis;
	}

	public String getLocationname() {
		return location_name;
	}

	public void setLocationname(String locationname) {
		this.location_name = locationname;
	}

	public String getCommentcontent() {
		return comment_content;
	}

	public void setCommentcontent(String comment_content) {
		this.comment_content = comment_content;
	}

	public int getCommentID() {
		return comment_id;
	}

	public void setCommentID(int comment_id) {
		this.comment_id = comment_id;
	}

	public long getComment_date() {
		return comment_date;
	}

	public void setComment_date(long comment_date) {
		this.comment_date = comment_date;
	}

	/**
	 * The counters and text fields are private, so only parse and the setters above change them.
	 */
	private int count_read;

	private int count_dislike;

	private int count_like;

	private int gossip_id;

	private String username;

	private String user_code;

	private String location_gis;
	private String location_name;
	private String comment_content;
	private int comment_id;
	private long comment_date;

	/**
	 * Builds a new instance from one JSON comment whose keys match the field names. For example,
	 * {"comment_id":7,"username":"a"} gives comment_id 7 and username "a", with 0 for every
	 * counter and "" for every other string.
	 */
	public static CommentEntity parse(JSONObject myjObject) {

		CommentEntity comment = new CommentEntity();

		comment.count_bookmark = myjObject.optInt("count_bookmark", 0);
		comment.count_read = myjObject.optInt("count_read", 0);
		comment.count_dislike = myjObject.optInt("count_dislike", 0);
		comment.count_like = myjObject.optInt("count_like", 0);
		comment.gossip_id = myjObject.optInt("gossip_id", 0);
		comment.username = myjObject.optString("username", "");
		comment.user_code = myjObject.optString("user_code", "");
		comment.location_gis = myjObject.optString("location_gis", "");
		comment.location_name = myjObject.optString("location_name", "");
		comment.comment_content = myjObject.optString("comment_content", "");
		comment.comment_id = myjObject.optInt("comment_id", 0);
		// Runs on every call, so each parsed comment writes one log line with tag "TTTTTT" holding
		// its comment_id.
		LogUtils.ShowLoge("TTTTTT", comment.comment_id + "  你好");
		// Read as a long, so a number too large for an int keeps its full value; an absent key
		// gives 0.
		comment.comment_date = myjObject.optLong("comment_date", 0);

		comment.attitude = myjObject.optBoolean("attitude", false);

		return comment;
	}

}
