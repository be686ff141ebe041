/*
 * Shows one post with its comments and lets the user page through comments, post a comment, like
 * the post, delete a comment and open a chat with the author. GetAndShowComment fetches a page
 * after the cursor in last_comment_id, then refreshes the header views and appends the page.
 * onResume clears the list and fetches from the start, and onLoadMore fetches the next page while
 * isLoading is false. A new comment or a like is also announced over MQTT through
 * ActivityConstants. Doit handles the like reply when isThumbRequest is set and a comment-delete
 * reply otherwise, while onLoad ends every fetch or post.
 */
package com.cn.welraria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.CommentEntity;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GossipDetail extends GossipDetailBase implements View.OnClickListener,
		LJListView.IXListViewListener, MDoit {
	 
	/**
	 * Paging cursor: the ID of the last comment in the adapter, with 0 meaning start from the
	 * first page. It is static, so every instance of this screen shares it; onPause and onResume
	 * reset it.
	 */
	private static int last_comment_id = 0;
	private Intent intent;

	private MyProgressDialog myProgressDialog;

	/**
	 * Used only by MakeComment; GetAndShowComment builds its own client.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Comment post endpoint used by MakeComment.
	 */
	private String url = Constants.IMEI_POST_GOSSIP_COMMENT_URL;
	 
	/**
	 * Set after a like request starts, so Doit reads the next reply as the like reply; cleared
	 * once that reply is handled.
	 */
	private Boolean isThumbRequest = false;
	/**
	 * True from the start of GetAndShowComment until onLoad; onLoadMore starts no fetch while it
	 * is set.
	 */
	private Boolean isLoading = false;
	 
	//分享
	public void toShareGossip(View v)
	{
		// The shared text is the post content followed by the host string resource.
		UIHelper.shareGossip(GossipDetail.this, recvGossip.getContent()+getResources().getString(R.string.host));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, whose setContentView adds the content; Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		myProgressDialog = new MyProgressDialog(this);
		pb_msgdetailloading = (ProgressBar)findViewById(R.id.pb_msgdetailloading);
		intent = getIntent(); 
		// 0 means the extra is missing. The base init also returns early in that case, leaving the
		// list and adapter unset, so the screen closes.
		recvGossipid = intent.getIntExtra(getResources().getString(R.string.iNTENTMSGOBJ), 0);
		if (recvGossipid == 0) {
			Toast.makeText(GossipDetail.this, "error recvGossip id", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}
	
	
	/**
	 * Derives the cursor from the last comment in the adapter: with comments 50, 40 and 30 loaded,
	 * the cursor becomes 30, and an empty adapter gives 0.
	 */
	private void setLastCommentID() {
		int len = lvCommentAdapter.getCount();
		if (len <= 0) {
			last_comment_id = 0;
		} else {
			last_comment_id =  lvCommentAdapter.getItem(len - 1).getCommentID();
		}
	}	
  
	/**
	 * Fetches one page of comments after the cursor, together with the current post data, then
	 * refreshes the header views and appends the page. The adapter must already be set. Every
	 * reply, success or failure, ends in onLoad.
	 */
	private void GetAndShowComment(){

		isLoading = true;
		showProgress();
		// The cursor is recomputed here from the adapter, so any value set before the call is
		// replaced.
		setLastCommentID();
		
		AsyncHttpClient client = new AsyncHttpClient();
		//参数信息
		String url = ControlApp.getApplication().url+"/api_m1/user/mobile/get/gossip/comment";
		
		RequestParams params = new RequestParams();
		params.add("gossip_id", recvGossipid+"");
		// Page size comes from a string resource.
		params.add("amount", getResources().getString(R.string.amountComment));
		// A zero cursor is sent as an empty value, which asks for the first page.
		if(last_comment_id == 0)
			params.add("last_comment_id","");
		else
			params.add("last_comment_id", last_comment_id+"");
		// The cookie store is created once and kept in a static field, so every client sends the
		// same session cookies.
		if (MHttpPost.cookieStore == null) {
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(this);
			MHttpPost.cookieStore = cookieStore;
		}
		client.setCookieStore(MHttpPost.cookieStore);//把cookiestore传过去  用来验证session
		//异步请求服务器
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String res = "";
					try {
						res = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(!"".equals(res)){
						JSONObject jb = null;
						 
						try {
							jb = new JSONObject(res);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						if(jb != null){
							List<CommentEntity> comments = new ArrayList<CommentEntity>();
							GossipEntity gossip = new GossipEntity();
							try {
								// A ret of "0" means success: result holds the post under gossip
								// and the page under gossip_comment. A missing key throws
								// JSONException, which is caught and leaves the views as they
								// were.
								if(jb.get("ret").toString().equals("0")){
									JSONObject resultjson = new JSONObject(jb.get("result").toString());
									JSONObject gossipJson = new JSONObject(resultjson.get("gossip").toString());
									gossip = GossipEntity.parse(gossipJson);
									JSONArray comment = new JSONArray(resultjson.get("gossip_comment").toString());
									for (int i = 0; i < comment.length(); i++) {
										JSONObject myjObject = comment.getJSONObject(i); 
										comments.add(CommentEntity.parse(myjObject));
									}
									// The fetched post replaces the shared recvGossip, so likes,
									// chat and the delete check use fresh data.
									recvGossip = gossip;
									GossipDetail.this.tv_msg.setText(recvGossip.content);
									if (recvGossip.attitude) {
										detail_thumbup.setBackgroundResource(R.drawable.zan);
									}
									else {
										detail_thumbup.setBackgroundResource(R.drawable.zanno);
									}
									like_count.setText(recvGossip.getCount_Like()+"");
									tv_gossip_distance.setText(CommMethod.friendly_distance(recvGossip.getDistance()));
									tweet_commentcount.setText(recvGossip.getCountcomment()+"");
									tweet_listitem_date.setText(CommMethod.friendly_time(GossipDetail.this,recvGossip.getPublish_date()));
 									// The page is appended, not substituted; onResume clears the
 									// list before asking for the first page.
 									lvCommentAdapter.addAll(comments);
									lvCommentAdapter.updateComment();
									// The chat button is hidden when the current user wrote the
									// post.
									if (recvGossip.getUsercode().equals(usercode))
									{
										findViewById(R.id.toChat).setVisibility(View.GONE);
									}
									else 
									{
										findViewById(R.id.toChat).setVisibility(View.VISIBLE);
									}
									
								}else if (jb.get("ret").toString().equals("2015")){
									Toast.makeText(GossipDetail.this, "This article has been deleted", Toast.LENGTH_LONG).show();
								}
								else if(jb.optInt("ret", 0) == 2010)//如果gossip已经被删除
								{
									// Reads the field intent, because the local Intent declared
									// next is not yet in scope. The adapter index (-1 if absent)
									// is sent back to the caller so it can drop the row.
									int adapterdeleteid = intent.getIntExtra("adapterid", -1);
									//通过intent传
									Intent intent =new Intent();
									intent.putExtra("adapterdeleteid", adapterdeleteid);
									setResult(Activity.RESULT_OK, intent);
									finish();
									UIHelper.myToast(GossipDetail.this, getResources().getString(R.string.alreadydelete), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						}
					}
				}
				// Runs for every reply, whatever "ret" holds, and for one that is empty or not JSON.
				onLoad();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				error.printStackTrace();
				onLoad();
			}
		});
	}
		
	//发表评论
	private void MakeComment(final GossipEntity gossip, final String content) {
		// Posts a comment on the given post. The send button is hidden behind a spinner until
		// onLoad restores it.
		btn_send.setVisibility(View.INVISIBLE);
		pb_sending.setVisibility(View.VISIBLE);
		showProgress();
		RequestParams params = new RequestParams();
		params.add("gossip_id", gossip.gossip_id+"");
		params.add("comment", content);
		// Sends the current location held in CommValue.
		params.add("gis", CommValue.currentLocation);
		params.add("location_name", "南头");
		if (MHttpPost.cookieStore == null) {
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(this);
			MHttpPost.cookieStore = cookieStore;
		}
		client.setCookieStore(MHttpPost.cookieStore);//把cookiestore传过去  用来验证session
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) { 
				if (statusCode == 200) { 
					String res = "";
					try {
						res = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(!"".equals(res)){
						JSONObject resJsonObject = null;
						try {
							resJsonObject = new JSONObject(res);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						if(resJsonObject != null && resJsonObject.optString("ret").equals("0")){
							UIHelper.myToast(GossipDetail.this, getResources().getString(R.string.commentsuccess), Toast.LENGTH_SHORT);
							editreplay.setText("");
							// Bumps the shown count by one from its own text, so "4" becomes "5".
							tweet_commentcount.setText(Integer.parseInt(tweet_commentcount.getText().toString())+1+"");
							//发送mqtt消息  
							String from = usercode;
							String to = recvGossip.getUsercode();
							int mode = 0;
							JSONObject json = new JSONObject();
						   	try {
						   		json.put("gossipid", recvGossip.getGossip_id());
						   		json.put("content", content);
						   		String message = json.toString();
							   	Boolean retained = false;
							   	int qos = 2;//订阅/发布 消息 的服务质量
							   	// Unsubscribes from and then subscribes to this post's reply topic
							   	// before publishing the comment at QoS 2, not retained, with mode
							   	// 0.
							   	String topic="mobile/gossip_reply/"+recvGossip.getGossip_id();
							   	ActivityConstants.unsubscribe(GossipDetail.this, topic);
						   		ActivityConstants.subscribe(GossipDetail.this, topic);//订阅
						   		ActivityConstants.publish(GossipDetail.this, topic, message, qos, retained, from, to, mode, recvGossip.getGossip_id());
						   	}catch(JSONException e){
						   		Log.d("error", "subscribe or publish error in "+String.valueOf(this.getClass()));
								e.printStackTrace();
							} 
							last_comment_id = 0;
							
							// onLoad first, so the fetch's own isLoading holds until its reply.
							onLoad();
							// Reloads comments. setLastCommentID makes this fetch ask for the
							// comments after those already shown.
							GetAndShowComment();//重新showcomment
							return;
						}
					}
				}
				// An empty or unreadable reply, or a ret other than "0": the comment was not
				// stored, so the typed text stays and the send button comes back.
				onFailure(statusCode, headers, responseBody, null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				Toast.makeText(GossipDetail.this.getApplicationContext(), "comment error", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		});
	}
	@Override
	protected void onPause() {
		// Resets the shared cursor and closes the dialog when the screen leaves the foreground.
		last_comment_id = 0;
		Log.d("log", "onPause");
		super.onPause();
		myProgressDialog.dismissprogress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		last_comment_id = 0;
		// On each return to the foreground, including the first after onCreate, the list is
		// emptied and refetched from the first page, so comments are rebuilt rather than appended
		// twice.
		lvCommentAdapter.clearList();
		GetAndShowComment();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Trimmed text; blank input sends nothing.
			String replyContent = editreplay.getText().toString().trim();
			if (!replyContent.equals("")) {
				MakeComment(recvGossip, replyContent);
			}
			break; 
		  
		case R.id.gossip_thumbup:
			
			// A post already liked gets a message and no request.
			if(recvGossip.getAttitude()){
				UIHelper.myToast(this, getResources().getString(R.string.alreadythumbup), Toast.LENGTH_SHORT);
				break;
			}
			MAsyncHttpClient client = new MAsyncHttpClient(this);
			client.setUrl(Constants.GOSSIP_THUMB_URL);
			client.addParams("gossip_id", recvGossip.getGossip_id()+"");
			client.addParams("attitude", "yes");
			// No progress dialog for likes, unlike comment deletes.
			client.setProgressneedshow(false);
			client.start();
			isThumbRequest = true;//请求标记
			break;
		default:
			break;
		} 
	}   
	
	/**
	 * Ends any fetch or post. It clears isLoading, stops the list's refresh and load-more states,
	 * hides the spinner and shows the send button again. Both request paths call it on success and
	 * on failure.
	 */
	private void onLoad() {
		isLoading = false;
		mLvComment.stopRefresh();
		mLvComment.stopLoadMore();
		mLvComment.setRefreshTime("Just now");	
		hideProgress();
		btn_send.setVisibility(View.VISIBLE);
		pb_sending.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			// Runs the fetch on the handler; skipped while a fetch is in flight, so that request
			// is not repeated.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					GetAndShowComment();
				}
			});
		}
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		//点赞回调
		Log.v("ReturnConnection", ReturnConnection);
		if (isThumbRequest) {
			try {
				if (200 == status) {
					JSONObject reply = new JSONObject(ReturnConnection);
					if (reply.get("ret").toString().equals("0")) {
						detail_thumbup.setBackgroundResource(R.drawable.zan);
						// The like count shown is the last fetched count plus one.
						like_count.setText((recvGossip.getCount_Like()+1)+"");
						recvGossip.setAttitude(true);
						String from = usercode;
						String to = recvGossip.getUsercode();
						int mode = 1;
						int Gossipid = recvGossip.getGossip_id();
						JSONObject json = new JSONObject();
						// The like notice goes to the point-to-point topic from the current user
						// to the author, at QoS 1, not retained, with mode 1.
						String topic = "mobile/p2p_chat/"+from+"/"+to;
						int qos = 1;
						Boolean retained = false;
						json.put("gossipid", Gossipid);
						json.put("attitude", "yes");
						String content = json.toString();
						ActivityConstants.publish(this, topic, content, qos, retained, from, to, mode, Gossipid);
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared after every like reply, successful or not, so the next reply is read as a
			// delete.
			isThumbRequest = false;
		}  
		else {
	//删除评论回调
	try {
		if (200 == status) {
			JSONObject reply = new JSONObject(ReturnConnection);
			if (reply.get("ret").toString().equals("0")) {
				// deleteCommentIndex is the adapter index set by the long-press handler, or -1 when
				// no delete is pending.
				if (-1 != deleteCommentIndex) {
					lvCommentAdapter.remove(deleteCommentIndex);
					// Lowers the shown count by one, so "5" becomes "4".
					tweet_commentcount.setText((Integer.parseInt(tweet_commentcount.getText().toString())-1)+"");
				}
			}
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	// Reset whatever the reply was, so a later reply cannot remove a stale row.
	deleteCommentIndex = -1;
	myProgressDialog.hideprogress(); 
	}
	}
	/**
	 * Opens a chat with the post's author, passing the post ID (widened to long) and its content.
	 */
	public void gotoChat(View v) {
		String from = usercode;
		String to = recvGossip.getUsercode();
		long Gossipid = recvGossip.getGossip_id();
		String Gossip = recvGossip.getContent();
		UIHelper.toChat(GossipDetail.this, from, to, Gossipid, Gossip);
	}
	private void showProgress() {
		pb_msgdetailloading.setVisibility(View.VISIBLE);
	}
	
	private void hideProgress() {
		pb_msgdetailloading.setVisibility(View.GONE);
	}

	 
}
