/*
 * Feeds a ListView with chat entries from a caller-owned list of MqttChatEntity objects. Each
 * entry gets a left-side or right-side row layout. An entry counts as incoming when its sender
 * string does not end with the current user's code. getItemViewType and getView apply the same
 * test, so ListView recycles a row only into an entry of the same side. Each row shows either a
 * decoded image or text with a long-press that opens the row's context menu. remove mutates the
 * shared list and refreshes the view.
 */
package com.cn.welraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.ImageManipulation;
import com.cn.welraria.greendao.MqttChatEntity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.util.List;

/**
 * IM聊天的messageAdapter
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * Row type ids returned by getItemViewType: 0 for entries from others, 1 for the current
	 * user's own entries.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	private List<MqttChatEntity> data;// 消息对象数组
	private LayoutInflater mInflater;// 动态布局映射
	private Context context;

	/**
	 * The list is kept by reference, so additions made by the caller appear after
	 * notifyDataSetChanged is called.
	 */
	public ChatMsgViewAdapter(Context context, List<MqttChatEntity> coll) {
		this.context = context;
		this.data = coll;
		mInflater = LayoutInflater.from(context);
	}

	public void remove(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		MqttChatEntity entity = data.get(position);
		// Matching is by suffix, so a longer sender string still counts as the user's own as long
		// as it ends with the user code.
		if (!entity.getFrom().endsWith(
				ControlApp.getApplication().getUserCode())) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	/**
	 * ListView sizes its recycling pools from this count; every id returned by getItemViewType
	 * must stay below it.
	 */
	public int getViewTypeCount() {
		return 4;// 条目类型总数
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MqttChatEntity entity = data.get(position);
		boolean isComMsg = entity.getFrom().endsWith(ControlApp.getApplication().getUserCode())?false:true;
		boolean isImage  = entity.getChattype()==1?true:false;
		// Only new rows are inflated. A recycled convertView already has the layout for this side,
		// because ListView recycles per view type.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.l_sc_chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.l_sc_chatting_item_msg_text_right, null);
			}
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.fl_pressclick=(FrameLayout) convertView.findViewById(R.id.fl_pressclick);
			holder.rl_textMsg=(RelativeLayout) convertView.findViewById(R.id.rl_textMsg);
			holder.iv_chatimage=(ImageView) convertView.findViewById(R.id.iv_chatimage);
			holder.rl_imageMsg=(RelativeLayout) convertView.findViewById(R.id.rl_imageMsg);
			holder.isComMsg = isComMsg;
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is re-tagged on every bind because the holder outlives any single entry.
		holder.iv_chatimage.setTag(position);
		// Chattype 1 means the message body is a base64 image decoded to a bitmap, and every other
		// value is shown as text. Both branches set all three visibilities because a recycled row
		// may still carry the other kind's state.
		if(isImage){
			holder.rl_textMsg.setVisibility(View.GONE);			
			
			holder.iv_chatimage.setVisibility(View.VISIBLE);
			holder.rl_imageMsg.setVisibility(View.VISIBLE);			
			holder.tvSendTime.setText(CommMethod.getStrTime(entity.getTimestamp()));			
			holder.iv_chatimage.setImageBitmap(ImageManipulation.base64ToBitmap(entity.getMessage()));
		}else{
			holder.rl_textMsg.setVisibility(View.VISIBLE);
			
			holder.iv_chatimage.setVisibility(View.GONE);
			holder.rl_imageMsg.setVisibility(View.GONE);			
			holder.fl_pressclick.setTag(position);
			holder.tvSendTime.setText(CommMethod.getStrTime(entity.getTimestamp()));
			// The row view is captured so the long-press opens the context menu registered for the
			// whole row. Returning true consumes the event.
			final View tmpView=convertView;
			holder.tvContent.setText(entity.getMessage());
			holder.fl_pressclick.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					tmpView.showContextMenu();
	                return true;
				}
			});
		}
		

		return convertView;
	}

	static class ViewHolderImage {
		public ImageView ivchatImage;
	}

	/**
	 * Filled once per inflated row and stored as its tag, so rebinding skips findViewById.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public FrameLayout fl_pressclick;
		public boolean isComMsg = true;
		public RelativeLayout rl_textMsg;
		public ImageView iv_chatimage;
		public RelativeLayout rl_imageMsg;
		
	}

}
