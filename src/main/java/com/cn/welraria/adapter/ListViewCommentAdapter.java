/*
 * Binds CommentEntity comments to rows inflated from a caller-supplied layout. Rows are numbered
 * by position, own comments are colored differently, and each row shows its distance from the
 * current location. Tapping the like icon on a comment not yet liked sends a like request through
 * MAsyncHttpClient. The counter, icon and entity update at once, without waiting for the reply. As
 * an MDoit callback, it removes the entry at deletePosition after a status 200 response whose
 * "ret" is "0", then clears deletePosition and hides the progress dialog. The context must be an
 * OnClickListener, and also a ControlActivity for the already-liked toast.
 */
package com.cn.welraria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.CommentEntity;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewCommentAdapter extends BaseAdapter implements MDoit {

	public static int SELECTED_POSITION = -1;
	private MyProgressDialog myProgressDialog;
	LayoutInflater inflater;
	private List<CommentEntity> listItems;
	private Context context;
	private OnClickListener clickListener;
	/**
	 * This layout must contain every id looked up in getView, or the holder fields will be null.
	 */
	private int itemViewResource; // 自定义项视图源

	/**
	 * -1 means no deletion is pending.
	 */
	private int deletePosition;

	public ListViewCommentAdapter(Context context, List<CommentEntity> data, int resource) {
		this.context = context;
		this.itemViewResource = resource;
		this.listItems = data;
		inflater = LayoutInflater.from(context);
		// The cast throws ClassCastException at construction if the context does not implement
		// OnClickListener.
		this.clickListener = (OnClickListener) context;
		deletePosition = -1;
		myProgressDialog = new MyProgressDialog(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	};

	@Override
	public CommentEntity getItem(int position) {
		return listItems.get(position);
	};

	@Override
	public long getItemId(int position) {
		return position;
	};

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		CommentHolder listItemView = null;
		if (convertView == null) {
			listItemView = new CommentHolder();
			convertView = inflater.inflate(itemViewResource, null);
			listItemView.tv_replycontent = (TextView) convertView.findViewById(R.id.reply_content);
			listItemView.tv_commentdate = (TextView) convertView.findViewById(R.id.comment_listitem_date);
			listItemView.tv_commentdistance = (TextView) convertView.findViewById(R.id.comment_distance);
			listItemView.iv_thumbup = (ImageView) convertView.findViewById(R.id.thumbup);
			listItemView.tv_likecount = (TextView) convertView.findViewById(R.id.like_count);
			listItemView.tv_story = (TextView) convertView.findViewById(R.id.tv_story);
			convertView.setTag(listItemView);
		} else {
			listItemView = (CommentHolder) convertView.getTag();
		}
		// The number is derived from the position, so index 0 shows "1#" and numbering shifts
		// after a removal.
		listItemView.tv_story.setText(String.valueOf(index+1)+"#");
		final CommentEntity curComment = listItems.get(index);
		listItemView.tv_replycontent.setText(curComment.getCommentcontent());
		listItemView.tv_commentdate.setText(CommMethod.friendly_time(context,curComment.getComment_date()));
		// The distance is recomputed on every bind from the comment's stored GIS value and the
		// current location.
		listItemView.tv_commentdistance.setText(CommMethod.getDistanceByGIS(
				curComment.getLocationgis(), CommValue.getCurGis()));
		listItemView.tv_likecount.setText(String.valueOf(curComment.getCountlike()));
		// Comments whose user code matches the current user get the first color; all others get
		// the second.
		if (ControlApp.getApplication().getUserCode().equals(curComment.getUsercode())) {
			listItemView.tv_replycontent.setTextColor(0xff019875);
		} else {
			listItemView.tv_replycontent.setTextColor(0xff0e5986);
		}
		if (!curComment.getAttitude()) {
			listItemView.iv_thumbup.setBackgroundResource(R.drawable.zanno);
		} else {
			listItemView.iv_thumbup.setBackgroundResource(R.drawable.zan);
		}
		final CommentHolder holder = listItemView;
		// A new listener is set on each bind and captures this index and entity, so a recycled
		// row's icon always acts on the comment it currently shows.
		listItemView.iv_thumbup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once attitude is true, further taps only show the toast, so one comment cannot
				// be liked twice from this row.
				if (curComment.getAttitude()) {
					UIHelper.myToast((ControlActivity) context, "alerady thumbup", Toast.LENGTH_SHORT);
				} else {
					MAsyncHttpClient client = new MAsyncHttpClient(context);
					client.setUrl(Constants.LIKEGOSSIP_URL);
					client.addParams("comment_id", String.valueOf(listItems.get(index).getCommentID()));
					client.addParams("attitude", "yes");
					client.start();
					// The new count is the displayed text plus one: "7" becomes 8. The entity is
					// updated as well, so rebinding the row shows the same count and icon.
					int count_like = Integer.parseInt(holder.tv_likecount.getText().toString()) + 1;
					holder.tv_likecount.setText(String.valueOf(count_like));
					v.setBackgroundResource(R.drawable.zan);
					curComment.setAttitude(true);
					curComment.setCountlike(count_like);
				}
			}
		});
		return convertView;
	}

	public void updateComment() {
		this.notifyDataSetChanged();
	}

	public void clearList() {
		listItems.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Allows replacing the contents with a single refresh: clearListNotUpdate, then addAll, then
	 * updateComment.
	 */
	public void clearListNotUpdate() {
		listItems.clear();
	}

	/**
	 * There is no refresh here; call updateComment afterwards.
	 */
	public void addAll(List<CommentEntity> comments) {
		listItems.addAll(comments);

	}

	public void remove(int position) {
		listItems.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		JSONObject jsonObject;
		// The raw response is logged before parsing, so a malformed reply still appears in the
		// log.
		Log.v("ReturnConnection", ReturnConnection);
		try {
			if (200 == status) {
				jsonObject = new JSONObject(ReturnConnection);
				if (jsonObject.get("ret").toString().equals("0")) {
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
		// Runs on every path, so the dialog is hidden even when the status is not 200 or the JSON
		// fails to parse.
		deletePosition = -1;
		myProgressDialog.hideprogress();

	}
	
}
