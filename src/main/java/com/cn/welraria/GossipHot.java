/*
 * Fetches the hot gossip list with one POST and shows it in a pull-to-refresh list. Every reply
 * replaces the whole list instead of adding a page. onCreate sets up the list and sends the first
 * request; onRefresh and onLoadMore post msgUpdate to mHandler, and the asynchronous handler
 * parses the reply into the adapter. Both the success and failure callbacks end in onLoad, which
 * stops the list's header and footer, updates the refresh-time label and toggles the empty view.
 * The static Main2 loading flag is set when a request starts and cleared in onLoad.
 */
package com.cn.welraria;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipHot extends GossipMainBase implements
		LJListView.IXListViewListener {
	/**
	 * Request start time in whole seconds since the epoch, set by msgUpdate and shown by onLoad as
	 * the list's refresh time.
	 */
	private long lastupdatetime;
	/**
	 * Values for msgUpdate's flag. Only UPDATE_INIT makes it show the progress dialog; the request
	 * is the same for every flag.
	 */
	private int UPDATE_INIT = 1, UPDATE_FRESH = 2, UPDATE_DOWN = 3;
	public static boolean firstRefresh=false;
	public MyProgressDialog myprogressDialog;
	private void init() {
		myprogressDialog = new MyProgressDialog(GossipHot.this);
		mListView.setPullLoadEnable(true, "nothing");
		mListView.setIsAnimation(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		msgUpdate(0);
	}

	public void msgUpdate(final int flag) {
		Main2.setLoadingState(true);
		lastupdatetime=System.currentTimeMillis()/1000;
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ControlApp.getApplication().url+ "/api_m1/user/mobile/hot/gossip/list";
		RequestParams params=new RequestParams();
		params.add("distance","");
		// The cookie store is held in the static MHttpPost.cookieStore and built from preferences
		// only when still null, so later clients that read it reuse the same session cookies.
		if(MHttpPost.cookieStore==null){
		     PreferencesCookieStore cookieStore = new PreferencesCookieStore(GossipHot.this);
			 MHttpPost.cookieStore = cookieStore;
		}
		client.setCookieStore(MHttpPost.cookieStore);
		client.post(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	          // Any other status skips parsing and the dialog dismiss, but still reaches onLoad
	          // below.
	          if (statusCode==200) {
				String res = "";
				try {
					res = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JSONObject jb=null;
				try {
					jb = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jb != null) {
					List<GossipEntity> tmpgossips = new ArrayList<GossipEntity>();
					try {
						// A ret of "0" means success: the result's gossip array is parsed entry by
						// entry and replaces the adapter's contents, so a load-more fetches the
						// same list again instead of appending. Otherwise result holds a message,
						// which is shown as a toast.
						if (jb.get("ret").toString().equals("0")) {
							JSONObject resultjson = new JSONObject(jb.get("result").toString());
							JSONArray gossip = new JSONArray(resultjson.get("gossip").toString());
							for (int i = 0; i < gossip.length(); i++) {
								JSONObject myjObject = gossip.getJSONObject(i);
								GossipEntity gossipEntity = GossipEntity.parse(myjObject);
								tmpgossips.add(gossipEntity);
							}
							msgAdapter.clearList();
							msgAdapter.addAllGossip(tmpgossips);
							msgAdapter.updateGossip();
						} else {
							UIHelper.myToast(GossipHot.this, jb.get("result").toString(), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				myprogressDialog.dismissprogress();
			  }
        	  onLoad();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.v("get nearby hot", "get nearby hot error");
				error.printStackTrace();
				onLoad(); 
			 }
			});
		 // Runs right after the request is queued. The post is asynchronous, so the dialog appears
		 // before either callback runs.
		 if (flag == UPDATE_INIT)
			myprogressDialog.showprogress(getResources().getString(R.string.prompt), getResources().getString(R.string.promptmsg));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resets the header, the footer and the refresh label when the activity comes back to the
		// foreground.
		onLoad();
	}
	/**
	 * Pull-to-load is enabled only while the adapter is empty, so once items exist the footer no
	 * longer triggers onLoadMore.
	 */
	private void ShowNoDataBG(){
		if(msgAdapter.getCount()<=0){
			ly_nodata.setVisibility(View.VISIBLE);
			mListView.setPullLoadEnable(true, "nothing");
		} else {
			 ly_nodata.setVisibility(View.INVISIBLE);
			 mListView.setPullLoadEnable(false, "nothing");
		}
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(CommMethod.friendly_time(this, lastupdatetime));
		ShowNoDataBG();
		Main2.setLoadingState(false);
	}

	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			public void run() {
				msgUpdate(UPDATE_FRESH);
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			public void run() {
				msgUpdate(UPDATE_DOWN);
			}
		});

	}

	@Override
	public void autoLoad() {
	  onLoadMore();
	}
   }
