/*
 * Base screen for a post's detail. It inflates the layout, binds the views into public fields that
 * GossipDetail uses, and sets up the comment list with pull-up paging and long-press delete.
 * Long-pressing a comment the user wrote, or any comment on the user's own post, opens a confirm
 * dialog; yes sends the delete request and records the row in deleteCommentIndex. Doit removes
 * that row when the reply carries ret 0 and then clears the index. recvGossip is static, so every
 * instance shares it and the delete check reads it.
 */
package com.cn.welraria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.welraria.adapter.ListViewCommentAdapter;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.entity.CommentEntity;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GossipDetailBase extends ControlActivity implements View.OnClickListener,
		LJListView.IXListViewListener, MDoit {

	public Handler mHandler;
	public LJListView mLvComment;
	public ImageView detail_thumbup;
	public TextView tv_msg;
	public TextView tv_gossip_distance;
	/**
	 * Static, so one post is shared by all instances; the subclass replaces it after each fetch.
	 */
	public static GossipEntity recvGossip;
	/**
	 * Post ID from the launching intent; 0 means the extra was missing.
	 */
	public int recvGossipid;
	public EditText editreplay;
	public ImageButton btn_send;
	public ProgressBar pb_sending;
	public ProgressBar pb_msgdetailloading;
	public String usercode;
	public TextView like_count;
	public TextView tweet_commentcount;
	public TextView tweet_listitem_date;
	public ListViewCommentAdapter lvCommentAdapter;
	/**
	 * Backing list handed to the adapter.
	 */
	public List<CommentEntity> lvCommentData = new ArrayList<CommentEntity>();

	/**
	 * Adapter index of the comment awaiting delete, or -1 when none is pending.
	 */
	public int deleteCommentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view is set before init, which looks the views up.
		setContentView(R.layout.tweet_detail);
		// Registers this screen with the application's list of activities.
		ControlApp.getApplication().addActivity(this);
		init();
	}
 
	public void init() {

		// The current user's code, compared with comment and post authors for delete rights and
		// the chat button.
		usercode = ControlApp.getApplication().getUserCode();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		pb_sending = (ProgressBar) findViewById(R.id.pb_sending);//评论
		editreplay = (EditText) findViewById(R.id.editreplay);
		btn_send = (ImageButton) findViewById(R.id.btn_send);
		tweet_commentcount = (TextView) findViewById(R.id.tweet_listitem_commentCount);
		tweet_listitem_date = (TextView) findViewById(R.id.tweet_listitem_date);
		btn_send.setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.tweet_listitem_content);
		tv_gossip_distance = (TextView) findViewById(R.id.gossip_distance);
		detail_thumbup = (ImageView) findViewById(R.id.gossip_thumbup);
		like_count = (TextView) findViewById(R.id.like_count);
		detail_thumbup.setOnClickListener(this);
		pb_msgdetailloading = (ProgressBar) findViewById(R.id.pb_msgdetailloading);
		mHandler = new Handler();
		
		Intent intent = getIntent();//上个界面传过来的数据
		recvGossipid = intent.getIntExtra(getResources().getString(R.string.iNTENTMSGOBJ), 0);
		// Returns before the list is set up, leaving mLvComment and lvCommentAdapter null.
		if (recvGossipid == 0) {
			Toast.makeText(GossipDetailBase.this, "error recvGossip id", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mLvComment = (LJListView) findViewById(R.id.xljListView);
			mLvComment.setPullLoadEnable(true, "呵呵");
			// Only pull-up load more is on; pull-down refresh is off, matching the empty
			// onRefresh.
			mLvComment.setPullRefreshEnable(false);// 暂时不支持下拉
			mLvComment.setXListViewListener(this);
			lvCommentAdapter = new ListViewCommentAdapter(this, lvCommentData,
					R.layout.comment_listitem);
			mLvComment.setAdapter(lvCommentAdapter);
			mLvComment.setOnItemLongClickListener(itemLongClickListener);// 长按删除评论
			mLvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

						}
					});
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * listview 的item被长按
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// For example, list position 3 gives adapter index 2.
			final int index = position - 1;// 列表位置减一得到适配器下标
			
			// The index is also stored in deleteCommentIndex, so it must be the adapter's index, not
			// the list's.
			final CommentEntity curComment = lvCommentAdapter.getItem(index);
			// Delete is offered only to the comment's author or the post's author. For anyone else
			// the press does nothing, but it is still consumed by returning true.
			if (ControlApp.getApplication().getUserCode().equals(curComment.getUsercode()) 
					|| recvGossip.getUsercode().equals(usercode)) {
				new AlertDialog.Builder(GossipDetailBase.this)
						.setTitle("Confirm delete？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									// 请求服务器删除评论
											MAsyncHttpClient client = new MAsyncHttpClient(GossipDetailBase.this);
											client.setUrl(Constants.DELETECOMMENT_URL);
											client.addParams("comment_id", curComment.getCommentID()+"");
											// Shows progress while deleting; the subclass's Doit
											// hides it.
											client.setProgressneedshow(true);
											client.start();
											// Stored after the request starts; the reply handler
											// reads it to know which row to remove.
											deleteCommentIndex = index;
									}
								})
						.setNegativeButton("back",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
			return true;
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void Doit(String resultString, int statusCode) {// 删除回调
		try {
			if (200 == statusCode) {
				JSONObject reply = new JSONObject(resultString);
				if(reply.get("ret").toString().equals("0")){
					if (-1 != deleteCommentIndex) {
						lvCommentAdapter.remove(deleteCommentIndex);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		deleteCommentIndex = -1;
	}
}
