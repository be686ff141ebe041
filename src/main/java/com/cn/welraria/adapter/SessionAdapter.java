/*
 * Shows one list row per SessionEntity in a list held by reference, with the session's theme
 * title, a preview and time of its newest stored message, and an unread-count badge. Each row
 * queries DBHelper for the newest message and the unread count when it is bound, so what a row
 * shows follows the database, not only the list. The mutating helpers change the shared list and
 * then call notifyDataSetChanged so the list view redraws.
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
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.greendao.SessionEntity;
import com.beltedex.welraria.R;

import java.util.List;

public class SessionAdapter extends BaseAdapter {


	/** 填充视图 */
	LayoutInflater inflater;
	private Context context;
	/**
	 * The layout inflated for every row; it must contain the new_title, new_icon, new_content,
	 * new_date and paopao ids that getView looks up.
	 */
	private int itemViewResource;// 视图文件，认为item只有一个view

	private List<SessionEntity> sessions;


	/**
	 * Caches a row's child views, found once when the row is inflated and kept in the row's tag,
	 * so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView newTitle;
		public ImageView itemIcon;
		public TextView newContent;
		public TextView newDate;
		public TextView paopao;
	}


	public SessionAdapter(Context c, List<SessionEntity> sessionList, int resource) {
		context = c;
		itemViewResource = resource;
		inflater = LayoutInflater.from(context);
		sessions = sessionList;
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public SessionEntity getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when an earlier item is removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder listItemView = null;
		// 自定义视图
		if (convertView == null) {
			listItemView = new ViewHolder();

			// 获取list_item布局文件的视图
			convertView = inflater.inflate(itemViewResource, null);

			// 获取控件对象
			listItemView.newTitle = (TextView) convertView
					.findViewById(R.id.new_title);
			listItemView.itemIcon = (ImageView) convertView
					.findViewById(R.id.new_icon);
			listItemView.newContent = (TextView) convertView
					.findViewById(R.id.new_content);
			listItemView.newDate = (TextView) convertView
					.findViewById(R.id.new_date);
			listItemView.paopao = (TextView) convertView
					.findViewById(R.id.paopao);
			// 设置控件集到convertView
			convertView.setTag(listItemView);

		} else {
			// A recycled row reuses the holder stored in its tag.
			listItemView = (ViewHolder) convertView.getTag();
		}

		// 设置文字和图片
		SessionEntity cursession = sessions.get(position);
		DBHelper dbHelper = DBHelper.getInstance(context);
		listItemView.newTitle.setText(context.getResources().getString(R.string.theme)
				+ cursession.getGossip());

		// Element 0 of the result is treated as the newest message; chattype 1 marks an image,
		// whose message body is Base64 text, so the image label is shown instead.
		List<MqttChatEntity> mqttChatEntities = dbHelper.loadLastMsgBySessionid(cursession.getSessionid());
		if (mqttChatEntities.size()>0) {
			if (1 == mqttChatEntities.get(0).getChattype()) {
				listItemView.newContent.setText(context.getResources().getString(R.string.image));
			} else {
				listItemView.newContent.setText(mqttChatEntities.get(0)
						.getMessage());
			}

			listItemView.newDate.setText(CommMethod.getStrTime(mqttChatEntities.get(0)
					.getTimestamp()));
		} else {
			// Both fields are cleared because a recycled row may still hold text from another
			// session.
			listItemView.newContent.setText("");
			listItemView.newDate.setText("");
		}

		long unreadcount = dbHelper.getUnreadCountBySessionid(cursession.getSessionid());
		// The badge appears only for a positive count, for example 3 shows "3"; otherwise GONE
		// removes it from the layout.
		if (unreadcount > 0) {
			listItemView.paopao.setText(unreadcount+"");
			listItemView.paopao.setVisibility(View.VISIBLE);
		} else {
			listItemView.paopao.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 */
	public void updateComment() {
		notifyDataSetChanged();
	}

	public void clearList() {
		sessions.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<SessionEntity> newlist) {
		sessions.addAll(newlist);
		notifyDataSetChanged();
	}

	/**
	 * 删除选中指定index的item
	 * 
	 * @param index
	 */
	public void remove(int index) {
		// Removes by position, so an index outside 0..getCount()-1 throws
		// IndexOutOfBoundsException.
		sessions.remove(index);
		notifyDataSetChanged();
	}
}
