/*
 * Caches a post row's subviews; GossipAdapter and GossipMyJoinAdapter each fill the fields they
 * use and store the holder as the row's tag.
 */
package com.cn.welraria.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class GossipViewholder {
	public TextView articlecontent;
	public ImageView iv_thumbup;
	public TextView count_like;
	public TextView count_comment;
	public TextView distance;
	public TextView pubTime;
	public ImageView toChat;
	public TextView is_roam;
	public ImageView cancelgossip;
	public FrameLayout fl_commentdiv;
}
