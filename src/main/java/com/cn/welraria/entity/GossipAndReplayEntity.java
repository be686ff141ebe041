/*
 * Pairs one GossipEntity with a list of its CommentEntity replies. Both fields start as empty
 * objects, and parse returns such a fresh instance without reading its JSON argument.
 */
package com.cn.welraria.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 笑脸及其评论列表
 * 
 * */
public class GossipAndReplayEntity {

	public GossipEntity gossip = new GossipEntity();

	public GossipEntity getGossip() {
		return gossip;
	}

	public void setGossip(GossipEntity gossip) {
		this.gossip = gossip;
	}

	public List<CommentEntity> getComments() {
		return comments;
	}

	public void setComments(List<CommentEntity> comments) {
		this.comments = comments;
	}

	public List<CommentEntity> comments = new ArrayList<CommentEntity>();

	public static GossipAndReplayEntity parse(JSONObject myjObject) {
		return new GossipAndReplayEntity();
	}

}
