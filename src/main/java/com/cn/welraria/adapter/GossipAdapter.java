/*
 * Binds GossipEntity posts to rows of one shared layout, reusing a GossipViewholder when a row is
 * recycled. What a row shows depends on the hosting Context's class. On GossipTopPost the time
 * shown is the comment date and roaming posts get one label. On GossipHot, roaming posts get a
 * different label. The chat icon appears only for other users' posts, and the like icon follows
 * the entity's attitude. The row background cycles through Constants.comfortcolor by position.
 * Mutators work on the caller's list; most refresh immediately, but addGossip leaves that to
 * updateGossip.
 */
package com.cn.welraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.entity.GossipEntity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.util.ArrayList;
import java.util.List;

public class GossipAdapter extends BaseAdapter {

	public static int SELECTED_POSITION = -1;

	/**
	 * This empty list is replaced by the constructor argument, so the adapter and its caller share
	 * one list.
	 */
	public List<GossipEntity> gossipList = new ArrayList<GossipEntity>();
	private Context context;

	public GossipAdapter(Context context, List<GossipEntity> list) {
		this.context = context;
		this.gossipList = list;
	}

	@Override
	public int getCount() {
		return gossipList.size();
	}

	@Override
	public GossipEntity getItem(int position) {
		return gossipList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		this.gossipList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GossipViewholder holder = null;
		Boolean isGossipTopPost=false;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.l_sc_msglistitem, null);
			holder = new GossipViewholder();
			holder.articlecontent = (TextView) convertView.findViewById(R.id.text_myExam_content);
			holder.iv_thumbup = (ImageView) convertView.findViewById(R.id.thumbup);
			holder.count_like = (TextView) convertView.findViewById(R.id.count_like);
			holder.count_comment = (TextView) convertView.findViewById(R.id.commentcount);
			holder.pubTime = (TextView) convertView.findViewById(R.id.pubtime);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.toChat = (ImageView) convertView.findViewById(R.id.toChat);
			holder.is_roam = (TextView) convertView.findViewById(R.id.travel);
			
			convertView.setTag(holder);
		} else {
			holder = (GossipViewholder) convertView.getTag();
		}
		// 这两个值一定要设置，要不然会出现位置不对的问题
		holder.iv_thumbup.setTag(position);
		holder.toChat.setTag(position);
		String usercode = ControlApp.getApplication().getUserCode();
		// 这个地方必须要小心啊，都要重新获取才行
		GossipEntity curGossip = gossipList.get(position);
		holder.articlecontent.setText(curGossip.content);
		holder.count_like.setText(String.valueOf(curGossip.count_like));
		holder.count_comment.setText(String.valueOf(curGossip.count_comment));
		// Compares the full string from Class.toString, such as "class
		// com.cn.welraria.GossipTopPost". A subclass of that activity takes the else branch.
		if (context.getClass().toString().equals("class com.cn.welraria.GossipTopPost")) {
			holder.pubTime.setText(CommMethod.friendly_time2(context,curGossip.comment_date));
			isGossipTopPost = true;
		} else {
			holder.pubTime.setText(CommMethod.friendly_time(context,curGossip.publish_date));
		}

		holder.distance.setText(CommMethod.friendly_distance(curGossip.getDistance()));
		// For roaming posts shown outside GossipTopPost and GossipHot, the label keeps whatever
		// text the layout or an earlier binding left in it.
		if (curGossip.is_roam) {
			if(isGossipTopPost){
				holder.is_roam.setText(context.getResources().getString(R.string.manyoutie));
			}else{
				if (context.getClass().toString().equals("class com.cn.welraria.GossipHot")) {
					holder.is_roam.setText(context.getResources().getString(R.string.traveltohere));
				}
			}
			holder.is_roam.setVisibility(View.VISIBLE);
		} else {
			holder.is_roam.setVisibility(View.GONE);
		}
		// 判断能否进入聊天
		if (!curGossip.getUsercode().equals(usercode)) {
			holder.toChat.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
			holder.toChat.setVisibility(View.INVISIBLE);
		}
		if (curGossip.getAttitude()) {
			holder.iv_thumbup.setBackgroundResource(R.drawable.zan);
		} else {
			holder.iv_thumbup.setBackgroundResource(R.drawable.zanno);
		}
		// If COMFORT_COLOR_SIZE were 3, position 5 would use index 2. The constant must not exceed
		// the array length.
		int colorid = Constants.comfortcolor[position % Constants.COMFORT_COLOR_SIZE];
		convertView.setBackgroundResource(colorid);
		return convertView;
	}

	/**
	 * There is no refresh here; call updateGossip after a batch of adds.
	 */
	public void addGossip(GossipEntity gossip) {
		gossipList.add(gossip);
	}

	public void updateGossip() {
		this.notifyDataSetChanged();
	}

	public void addAllGossip(List<GossipEntity> gossips) {
		this.gossipList.addAll(gossips);
		this.notifyDataSetChanged();
	}

	/**
	 * Prepends in the given order: inserting [a, b] before [c] yields [a, b, c].
	 */
	public void addAllGossipBefore(List<GossipEntity> gossips) {
		this.gossipList.addAll(0, gossips);
		this.notifyDataSetChanged();
	}

	/**
	 * The position must be between 0 and the current size inclusive.
	 */
	public void addAllGossip(int position, List<GossipEntity> gossips) {
		this.gossipList.addAll(position, gossips);
		this.notifyDataSetChanged();
	}

	public void clearList() {
		gossipList.clear();
		this.notifyDataSetChanged();
	}

}
