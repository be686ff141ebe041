/*
 * Shows the user's joined posts in the same row layout as GossipAdapter. Comment count, distance,
 * comment area and like icon are hidden, leaving only content, the roaming flag and the chat icon.
 * It also serves as an MDoit callback. When a response arrives with status 200 and a JSON "ret" of
 * "0", it removes the entry at deletePosition, then resets deletePosition to -1 whatever the
 * outcome. Unlike GossipAdapter, its bulk add and clear methods do not refresh, so callers follow
 * them with updateGossip.
 */
package com.cn.welraria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.welraria.comm.Constants;
import com.cn.welraria.entity.GossipMyJoinEntity;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GossipMyJoinAdapter extends BaseAdapter implements MDoit {

	public static int SELECTED_POSITION = -1;

	private List<GossipMyJoinEntity> gossipList = new ArrayList<GossipMyJoinEntity>();
	private Context context;
	/**
	 * Index of an entry awaiting server confirmation of deletion; -1 means no deletion is pending.
	 */
	private int deletePosition;

	public GossipMyJoinAdapter(Context context, List<GossipMyJoinEntity> list) {
		this.context = context;
		this.gossipList = list;
		this.deletePosition = -1;
	}

	@Override
	public int getCount() {
		return gossipList.size();
	}

	@Override
	public GossipMyJoinEntity getItem(int position) {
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
			holder.fl_commentdiv = (FrameLayout) convertView.findViewById(R.id.fl_commentdiv);
			holder.is_roam = (TextView) convertView.findViewById(R.id.travel);
			convertView.setTag(holder);
		} else {
			holder = (GossipViewholder) convertView.getTag();
		}
		// Only the chat icon is tagged with the position here, because the like icon stays hidden.
		GossipMyJoinEntity curGossip = gossipList.get(position);
		holder.toChat.setTag(position);
		holder.articlecontent.setText(curGossip.getContent());
		// These are hidden on every bind, and INVISIBLE keeps their space so rows line up with
		// GossipAdapter's.
		holder.count_comment.setVisibility(View.INVISIBLE);
		holder.distance.setVisibility(View.INVISIBLE);
		holder.fl_commentdiv.setVisibility(View.INVISIBLE);
		if(curGossip.getGossip_is_roam()){
			holder.is_roam.setVisibility(View.VISIBLE);
		}else{
			holder.is_roam.setVisibility(View.INVISIBLE);
		}
		
		// 判断能否进入聊天
		if (!curGossip.getUserCode().trim().equals(ControlApp.getApplication().getUserCode().trim())) {
			holder.toChat.setVisibility(View.VISIBLE);
		} else {
			holder.toChat.setVisibility(View.INVISIBLE);
		}
		holder.iv_thumbup.setVisibility(View.INVISIBLE);

		int colorid = Constants.comfortcolor[position % Constants.COMFORT_COLOR_SIZE];
		convertView.setBackgroundResource(colorid);
		return convertView;
	}

	public void addGossip(GossipMyJoinEntity gossip) {
		gossipList.add(gossip);
	}

	public void updateGossip() {
		this.notifyDataSetChanged();
	}

	/**
	 * There is no refresh here; call updateGossip afterwards.
	 */
	public void addAllGossip(List<GossipMyJoinEntity> gossips) {
		this.gossipList.addAll(gossips);
	}

	public void addAllGossip(int position, List<GossipMyJoinEntity> gossips) {
		this.gossipList.addAll(position, gossips);
	}

	public void clearList() {
		gossipList.clear();
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		try {
			if (200 == status) {
				// "ret" is compared as a string, so a JSON number 0 and a string "0" both count as
				// success.
				if (new JSONObject(ReturnConnection).get("ret").toString().equals("0")) {
					if (-1 != deletePosition) {
						Log.d("recv", ReturnConnection);
						remove(deletePosition);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("json error", this.getClass().toString());
		}
		// Runs after success, a non-200 status or a parse error alike, so a later response cannot
		// remove the same index again.
		deletePosition = -1;
	}

}
